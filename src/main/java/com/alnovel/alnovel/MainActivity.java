/*
 * Shows the main layout and, for the signed-in user, makes sure today's income document exists in
 * Firestore at dayIncome/<uid>/income/<date as yyyy.MM.dd>. It creates that document with income
 * "0" only when a successful read finds none.
 */
package com.alnovel.alnovel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

// The launcher: its layout holds HomeFragment
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ////// every credit adds to today's income document, so it starts at "0" when missing
        String uid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        DocumentReference today = FirebaseFirestore.getInstance().collection("dayIncome").document(uid)
                .collection("income").document(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        today.get().addOnCompleteListener(task -> {
            // A failed read writes nothing, and an existing document is never reset, so income
            // already earned today keeps its value.
            if (task.isSuccessful() && !task.getResult().exists()) {
                Map<String, Object> map = new HashMap<>();
                map.put("income", "0");
                today.set(map);
            }
        });
    }
}
