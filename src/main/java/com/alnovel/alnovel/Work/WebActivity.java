/*
 * Shows ten web tasks and records per user which are done in a work_tracker document named by the
 * signed-in uid, whose fields b1 to b10 hold "f" for open or "w" for done. onCreate loads task
 * labels and URLs from Firestore and registers clicks; onStart runs workTicker, checks the active
 * network for a VPN, applies a remote VPN rule and creates the tracker on a first visit. A click
 * hides its view, marks its slot "w", opens WebViewActivity with that slot's URL and reruns
 * workTicker, which resets every slot to "f" once all ten read "w". Callbacks arrive
 * asynchronously and share the uid, URL fields and views.
 */
package com.alnovel.alnovel.Work;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.alnovel.alnovel.R;
import com.alnovel.alnovel.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Registers itself as the click listener for all ten task views, so onClick tells them apart by
 * comparing the clicked view with each field by reference.
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener{
    private FirebaseFirestore firebaseFirestore;
    /**
     * uid is taken once in onCreate from the signed-in user and names the work_tracker document
     * that every tracker read and write here uses. titleN holds field bN of name/title and is used
     * only to set taskN's text.
     */
    private String uid,title1,title2,title3,title4,title5,title6,title7,title8,title9,title10;
    /**
     * webUrlN holds field bN of url_web/url and is handed to WebViewActivity as the "url" extra
     * when taskN is clicked.
     */
    private String webUrl1,webUrl2,webUrl3,webUrl4,webUrl5,webUrl6,webUrl7,webUrl8,webUrl9,webUrl10;
    /**
     * taskN is the view for slot N, and the same N picks field bN in name/title, url_web/url and
     * the tracker, so adding a task means extending each of these lists together.
     */
    private TextView task1,task2,task3,task4,task5,task6,task7,task8,task9,task10;
    private FirebaseAuth mAuth;
    /**
     * Shown in onCreate and dismissed from tracker callbacks in onStart and workTicker; the reset
     * path in workTicker shows its own local dialog instead of this one.
     */
    ProgressDialog loadingDialog;
    /**
     * Set in onStart before vpnUseRule runs, since that method's callback reads it.
     */
    private boolean vpnInUse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Initialises the StartApp SDK with the app id kept in the string resources.
        StartAppSDK.init(this,getString(R.string.star_io_ads_id), false);
        loadingDialog=new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        // The loader can't be cancelled, so it stays up until a tracker callback dismisses it.
        // Both dismissals happen only after a successful read or write, and a failed first read
        // dismisses it with a message.
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        mAuth=FirebaseAuth.getInstance();
        FirebaseUser user=mAuth.getCurrentUser();
        // Signing in is a precondition for this screen: with no current user, requireNonNull
        // throws NullPointerException here, before uid is set or any Firestore call starts.
        Objects.requireNonNull(user);
        // The uid is read once here and reused for the life of the activity, including every later
        // onStart.
        uid=user.getUid();
        firebaseFirestore=FirebaseFirestore.getInstance();
        task1=findViewById(R.id.webAdsTask1);
        task2=findViewById(R.id.webAdsTask2);
        task3=findViewById(R.id.webAdsTask3);
        task4=findViewById(R.id.webAdsTask4);
        task5=findViewById(R.id.webAdsTask5);
        task6=findViewById(R.id.webAdsTask6);
        task7=findViewById(R.id.webAdsTask7);
        task8=findViewById(R.id.webAdsTask8);
        task9=findViewById(R.id.webAdsTask9);
        task10=findViewById(R.id.webAdsTask10);
        // Labels come from name/title, with b1 to b10 going to task1 to task10 in order. If the
        // read fails or the document is missing, no text is set and the views keep what the layout
        // gives them; this read never touches the loader.
        firebaseFirestore.collection("name").document("title").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()&&task.getResult().exists()){
                title1=task.getResult().getString("b1");
                title2=task.getResult().getString("b2");
                title3=task.getResult().getString("b3");
                title4=task.getResult().getString("b4");
                title5=task.getResult().getString("b5");
                title6=task.getResult().getString("b6");
                title7=task.getResult().getString("b7");
                title8=task.getResult().getString("b8");
                title9=task.getResult().getString("b9");
                title10=task.getResult().getString("b10");
                // Firestore delivers this listener on the main thread, so the views can be updated
                // directly here.
                task1.setText(title1);
                task2.setText(title2);
                task3.setText(title3);
                task4.setText(title4);
                task5.setText(title5);
                task6.setText(title6);
                task7.setText(title7);
                task8.setText(title8);
                task9.setText(title9);
                task10.setText(title10);
            }
        });
        // All ten views route to onClick; until url_web/url has loaded, its first check makes
        // these clicks do nothing.
        task1.setOnClickListener(this);
        task2.setOnClickListener(this);
        task3.setOnClickListener(this);
        task4.setOnClickListener(this);
        task5.setOnClickListener(this);
        task6.setOnClickListener(this);
        task7.setOnClickListener(this);
        task8.setOnClickListener(this);
        task9.setOnClickListener(this);
        task10.setOnClickListener(this);
        // webUrlN stays null until this read succeeds, and a click before then does nothing.
        firebaseFirestore.collection("url_web").document("url").get().addOnCompleteListener(task -> {

            // A failed read or missing document leaves all ten URL fields null, which keeps every
            // click a no-op for this activity instance, since the read is made only in onCreate.
            if (task.isSuccessful()) {
                if (task.getResult().exists()) {
                    webUrl1 = task.getResult().getString("b1");
                    webUrl2 = task.getResult().getString("b2");
                    webUrl3 = task.getResult().getString("b3");
                    webUrl4 = task.getResult().getString("b4");
                    webUrl5 = task.getResult().getString("b5");
                    webUrl6 = task.getResult().getString("b6");
                    webUrl7 = task.getResult().getString("b7");
                    webUrl8 = task.getResult().getString("b8");
                    webUrl9 = task.getResult().getString("b9");
                    webUrl10 = task.getResult().getString("b10");
                }
            }
        });
    }

    /**
     * Each matching branch hides its view, starts a read-modify-write of the tracker and starts
     * WebViewActivity straight away without waiting for Firestore, so the write finishes while the
     * web view is in front. workTicker runs at the end for any click that passes the first check.
     */
    @Override
    public void onClick(View view) {
        // webUrl1 alone is tested as the sign that the url_web read has landed; the other URL
        // fields go into the intent as they are.
        if (webUrl1==null) return;
        // Hiding the view first keeps it from being tapped again while the tracker update for this
        // slot is still in flight.
        if (view==task1){
            task1.setVisibility(View.GONE);
            // This is a read-modify-write of the tracker. Nothing is written when the read fails or
            // the document doesn't exist yet; onStart creates it on a first visit.
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    // set replaces the whole document, so the other nine slots are copied back
                    // from the values just read. Example: with every slot "f", this writes b1 as
                    // "w" and b2 to b10 as "f".
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", "w");
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    // Inside this callback the parameter task1 shadows the view field task1. A
                    // successful write only logs; a failed one is not reported, and the slot stays
                    // "f" in the tracker even though its view is hidden on this screen.
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful())
                            Log.d("TAG", "onClick: good");
                    });
                }
            });
            // The "url" extra carries webUrl1 into WebViewActivity; the activity starts right
            // after the tracker read is issued, not after it completes.
            Intent intent=new Intent(this, WebViewActivity.class);
            intent.putExtra("url",webUrl1);
            startActivity(intent);
        }
        // Slot 2 repeats the task1 steps with b2 marked "w" and webUrl2 opened; branches 3 to 10
        // follow the same pattern with their own index.
        if (view==task2){
            task2.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    // Here t1 is copied back, so a slot already marked "w" keeps that mark and
                    // only b2 changes.
                    createWork.put("b1", t1);
                    createWork.put("b2", "w");
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl2);
                startActivity(intent);
        }
        // Slot 3: b3 becomes "w" and webUrl3 is opened, with b1, b2 and b4 to b10 copied from the
        // read.
        if (view==task3){
            task3.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", "w");
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl3);
                startActivity(intent);
        }
        if (view==task4){
            task4.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    // Example: if the read returns b1 and b2 as "w" and the rest "f", the map
                    // stores b1, b2 and b4 as "w" and the other seven as "f".
                    createWork.put("b4", "w");
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl4);
                startActivity(intent);
        }
        // Slot 5 follows the same read, copy and set steps, changing only b5.
        if (view==task5){
            task5.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", "w");
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl5);
                startActivity(intent);
        }
        // webUrl6 is whatever field b6 held in url_web/url; if that field is absent it is null
        // here even though the webUrl1 check passed.
        if (view==task6){
            task6.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", "w");
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl6);
                startActivity(intent);
        }
        if (view==task7){
            task7.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", "w");
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl7);
                startActivity(intent);
        }
        // Slot 8: the view is hidden at once, and its tracker mark depends on the read below
        // succeeding and finding the document.
        if (view==task8){
            task8.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", "w");
                    createWork.put("b9", t9);
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl8);
                startActivity(intent);
        }
        if (view==task9){
            task9.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", "w");
                    createWork.put("b10", t10);
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl9);
                startActivity(intent);
        }
        // Slot 10 is the last branch; after it, control falls through to the workTicker call at
        // the end of onClick.
        if (view==task10){
            task10.setVisibility(View.GONE);
            firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String t1 = task.getResult().getString("b1");
                    String t2 = task.getResult().getString("b2");
                    String t3 = task.getResult().getString("b3");
                    String t4 = task.getResult().getString("b4");
                    String t5 = task.getResult().getString("b5");
                    String t6 = task.getResult().getString("b6");
                    String t7 = task.getResult().getString("b7");
                    String t8 = task.getResult().getString("b8");
                    String t9 = task.getResult().getString("b9");
                    String t10 = task.getResult().getString("b10");
                    Map<String, Object> createWork = new HashMap<>();
                    createWork.put("b1", t1);
                    createWork.put("b2", t2);
                    createWork.put("b3", t3);
                    createWork.put("b4", t4);
                    createWork.put("b5", t5);
                    createWork.put("b6", t6);
                    createWork.put("b7", t7);
                    createWork.put("b8", t8);
                    createWork.put("b9", t9);
                    // Example: once clicks on slots 1 to 9 have each been stored as "w", this
                    // write makes all ten "w", and the next workTicker read that sees this resets
                    // the tracker.
                    createWork.put("b10", "w");
                    firebaseFirestore.collection("work_tracker").document(uid).set(createWork).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
                Intent intent=new Intent(this, WebViewActivity.class);
                intent.putExtra("url",webUrl10);
                startActivity(intent);
        }
        // This read is issued right after the click's tracker read, before its write lands, so it
        // can still see the old slot value; views hidden by the click stay hidden either way, and
        // onStart repeats the check when the user comes back from WebViewActivity.
        workTicker();
    }
    /**
     * onStart runs on each return to this screen, including coming back from WebViewActivity, so
     * the tracker is read again and done slots are hidden each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // workTicker's callback is what dismisses loadingDialog when the tracker already exists.
        workTicker();
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        // vpnInUse is true only when the active network's capabilities exist and include the VPN
        // transport; missing capabilities count as no VPN.
        vpnInUse = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        // The rule is read after vpnInUse is assigned, and the check in its callback uses the
        // value computed here on this start.
        vpnUseRule();
        // On a first visit this creates the tracker with all ten slots open ("f") and dismisses
        // the loader once the write succeeds. When the document already exists, workTicker
        // dismisses the loader instead, and when the read fails the loader goes with a message.
        firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(task -> {
            if (!task.isSuccessful()){
                loadingDialog.dismiss();
                Toast.makeText(this, "Could not load your tasks, please try again", Toast.LENGTH_SHORT).show();
            } else if (!task.getResult().exists()){
                // A first visit writes all ten slots as "f", the same shape workTicker writes on
                // reset, so later reads find each bN present.
                Map<String,Object> createWorkTrack=new HashMap<>();
                createWorkTrack.put("b1","f");
                createWorkTrack.put("b2","f");
                createWorkTrack.put("b3","f");
                createWorkTrack.put("b4","f");
                createWorkTrack.put("b5","f");
                createWorkTrack.put("b6","f");
                createWorkTrack.put("b7","f");
                createWorkTrack.put("b8","f");
                createWorkTrack.put("b9","f");
                createWorkTrack.put("b10","f");
                // If this create fails, the non-cancelable loader stays up and no tracker exists,
                // so the read-modify-write in onClick finds no document and stores nothing.
                firebaseFirestore.collection("work_tracker").document(uid).set(createWorkTrack).addOnCompleteListener(task3 -> {
                    if (task3.isSuccessful()){
                        loadingDialog.dismiss();
                    }
                });
            }
        }) ;
    }
    /**
     * Reads vpn/activity and, when its v1 field is "yes" and no VPN is active, shows a dialog that
     * closes this screen. A failed read, a missing document or any other v1 value shows nothing.
     */
    private void vpnUseRule(){
        firebaseFirestore.collection("vpn").document("activity").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()&&task.getResult().exists()){
                // The constant comes first in equals, so a missing v1 counts as not "yes" instead
                // of throwing.
                if ("yes".equals(task.getResult().getString("v1"))&&!vpnInUse){
                    AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setTitle("You need to use VPN app!")
                            .setMessage("Our service is not available in all countries, so if you want to use it, connect VPN and use it.")
                            .setPositiveButton("Ok", (di, i) ->{
                                // finish closes this activity, and the toast then tells the user
                                // to connect a VPN before reopening.
                                finish();
                                Toast.makeText(this, "Connect the VPN and open the app again", Toast.LENGTH_SHORT).show();
                            });
                    // Back presses and outside taps don't close the dialog, and Ok, which finishes
                    // the activity, is its only button.
                    builder.setCancelable(false);
                    AlertDialog alertDialog= builder.create();
                    alertDialog.show();
                }
            }
        });
    }
    /**
     * Syncs the screen with the tracker: it dismisses the field loader, hides views whose slot is
     * "w", and resets all slots once each one is "w". A failed read or missing document changes
     * nothing here; onStart handles the missing case.
     */
    private void workTicker(){
        firebaseFirestore.collection("work_tracker").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // Dismissing here is how the loader goes away on visits where the tracker already
                // exists.
                if (task.isSuccessful()&&task.getResult().exists()){
                    loadingDialog.dismiss();
                    // Each bN must be a string, because the equals calls below throw
                    // NullPointerException on a null slot; every write in this class stores all
                    // ten fields, with click writes copying the values they read.
                    String t1=task.getResult().getString("b1");
                    String t2=task.getResult().getString("b2");
                    String t3=task.getResult().getString("b3");
                    String t4=task.getResult().getString("b4");
                    String t5=task.getResult().getString("b5");
                    String t6=task.getResult().getString("b6");
                    String t7=task.getResult().getString("b7");
                    String t8=task.getResult().getString("b8");
                    String t9=task.getResult().getString("b9");
                    String t10=task.getResult().getString("b10");
                    // This block only hides views: a view hidden by a click stays hidden even if
                    // its slot still reads "f", and views come back only in the reset below.
                    if (t1.equals("w")) task1.setVisibility(View.GONE);
                    if (t2.equals("w")) task2.setVisibility(View.GONE);
                    if (t3.equals("w")) task3.setVisibility(View.GONE);
                    if (t4.equals("w")) task4.setVisibility(View.GONE);
                    if (t5.equals("w")) task5.setVisibility(View.GONE);
                    if (t6.equals("w")) task6.setVisibility(View.GONE);
                    if (t7.equals("w")) task7.setVisibility(View.GONE);
                    if (t8.equals("w")) task8.setVisibility(View.GONE);
                    if (t9.equals("w")) task9.setVisibility(View.GONE);
                    if (t10.equals("w")) task10.setVisibility(View.GONE);
                    // Once every task is done, reset the tracker and show all tasks again
                    if (t1.equals("w")&&t2.equals("w")&&t3.equals("w")&&t4.equals("w")&&t5.equals("w")&&t6.equals("w")&&t7.equals("w")&&t8.equals("w")&&t9.equals("w")&&t10.equals("w")){
                        // Calling onStart directly reruns its steps without a lifecycle change:
                        // another workTicker read, the VPN check and rule, and a tracker read that
                        // finds the document and creates nothing.
                        onStart();
                        // This local dialog shadows the field loadingDialog. Only this one is
                        // dismissed when the reset write succeeds.
                        ProgressDialog loadingDialog=new ProgressDialog(WebActivity.this);
                        loadingDialog.setMessage("Loading....");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // The reset writes the same ten "f" values as a first visit. Example: a
                        // tracker of ten "w" becomes ten "f", and the views below are shown again.
                        Map<String,Object> createWorkTrack=new HashMap<>();
                        createWorkTrack.put("b1","f");
                        createWorkTrack.put("b2","f");
                        createWorkTrack.put("b3","f");
                        createWorkTrack.put("b4","f");
                        createWorkTrack.put("b5","f");
                        createWorkTrack.put("b6","f");
                        createWorkTrack.put("b7","f");
                        createWorkTrack.put("b8","f");
                        createWorkTrack.put("b9","f");
                        createWorkTrack.put("b10","f");
                        // Views are shown only after the write succeeds; on failure the local
                        // dialog stays up and can't be cancelled, while the tracker keeps its ten
                        // "w".
                        firebaseFirestore.collection("work_tracker").document(uid).set(createWorkTrack).addOnCompleteListener(resetTask -> {
                            if (resetTask.isSuccessful()){
                                loadingDialog.dismiss();
                                task1.setVisibility(View.VISIBLE);
                                task2.setVisibility(View.VISIBLE);
                                task3.setVisibility(View.VISIBLE);
                                task4.setVisibility(View.VISIBLE);
                                task5.setVisibility(View.VISIBLE);
                                task6.setVisibility(View.VISIBLE);
                                task7.setVisibility(View.VISIBLE);
                                task8.setVisibility(View.VISIBLE);
                                task9.setVisibility(View.VISIBLE);
                                task10.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

}
