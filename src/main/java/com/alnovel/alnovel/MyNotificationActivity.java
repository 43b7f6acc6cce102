package com.alnovel.alnovel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Opened by the bell on the home screen; its layout holds NotificationFragment
public class MyNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notification);
    }
}
