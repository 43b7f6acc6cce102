/*
 * Turns on local disk caching for the Firebase Realtime Database once, when the application
 * process starts.
 */
package com.alnovel.alnovel;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class AlnoVel extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
