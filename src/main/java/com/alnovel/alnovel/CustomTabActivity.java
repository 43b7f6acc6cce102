/*
 * Shows ten task buttons whose labels and target URLs are read from Firestore, opens the chosen
 * URL in a Custom Tab, and after 60 seconds credits a per-visit amount to the user's daily income
 * and balance. Progress per user lives in the customtab_tracker document keyed by uid, whose
 * fields b1 to b10 hold "f" for open and "w" for done. onClick marks a slot "w", and workTicker
 * hides done slots and resets all ten to "f" once every one is "w". The delayed reward is dropped
 * if the tab is hidden or this activity starts again before 60 seconds pass. onCreate must run
 * first, since it sets uid, firebaseFirestore and the service connection that the other methods
 * use.
 */
package com.alnovel.alnovel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Activity that listens to clicks on its own ten buttons; each button index N pairs with label nN,
 * URL wN and tracker field bN.
 */
public class CustomTabActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once the Custom Tabs service connects in initCustomTabs and cleared again on disconnect.
     */
    private CustomTabsClient mCustomTabsClient;
    /**
     * Session whose callback receives navigation events from the tabs opened through builder.
     */
    private CustomTabsSession mCustomTabsSession;
    /**
     * Created in initCustomTabs and reused by the bind in onStart and the unbind in onDestroy, so
     * initCustomTabs must run before either.
     */
    private CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * One builder shared by all ten buttons; once the service connects it carries the session, so
     * tabs it builds report their navigation events.
     */
    private CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    /**
     * The ten clickable task views; a view is hidden while its tracker field is "w" and shown
     * again after a full reset.
     */
    private TextView task1, task2, task3, task4, task5, task6, task7, task8, task9, task10;
    /**
     * Runs the 60-second reward calls; every clear in this class uses
     * removeCallbacksAndMessages(null), which drops all pending rewards at once.
     */
    private Handler handler;
    private FirebaseAuth mAuth;
    /**
     * Document id for the user's tracker, daily income and balance documents.
     */
    private String uid;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Shown in onCreate and dismissed by workTicker when the tracker exists, by onStart after
     * creating it, or by onStart on a failed read.
     */
    ProgressDialog loadingDialog;
    /**
     * Target URLs from url_customtab/url fields b1 to b10, all assigned in the same callback.
     */
    private String
            w1, w2, w3, w4, w5,
            w6, w7, w8, w9, w10;
    /**
     * Button labels from customtab/name fields b1 to b10.
     */
    private String
            n1, n2, n3, n4, n5,
            n6, n7, n8, n9, n10;
    /**
     * Per-visit amount kept as text from web_rate/taka field "customtab"; it stays null until that
     * read succeeds, and afterShowAd credits nothing while it is null.
     */
    private String poisha;
    /**
     * True when the active network reports a VPN transport; set in onStart just before vpnUseRule
     * reads it.
     */
    private boolean vpnInUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three Firestore reads below run in parallel and may finish in any order; nothing
        // here waits for them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tab);
        // Starts the ad SDK with the app id from resources before any ad can be shown in
        // afterShowAd.
        StartAppSDK.init(this, getString(R.string.star_io_ads_id), false);
        // Binds the Custom Tabs service and creates mCustomTabsServiceConnection, which onStart
        // and onDestroy need.
        initCustomTabs();
        handler = new Handler();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Turns off Firebase in-app messages while this screen is open.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        // Not cancelable, so the screen stays blocked until one of the dismiss paths in workTicker
        // or onStart runs.
        loadingDialog.setCancelable(false);
        mAuth = FirebaseAuth.getInstance();
        // Throws NullPointerException if no user is signed in, so this screen needs an
        // authenticated user.
        FirebaseUser firebaseUser = Objects.requireNonNull(mAuth.getCurrentUser());
        uid = firebaseUser.getUid();
        firebaseFirestore = FirebaseFirestore.getInstance();

        // Loads the per-visit amount; if the document is missing or the read fails, poisha stays
        // null and no visit is credited.
        firebaseFirestore.collection("web_rate").document("taka").get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().exists()) {
                        poisha = task.getResult().getString("customtab");
                    }
                });
        task1 = findViewById(R.id.webAdsTask1);
        task2 = findViewById(R.id.webAdsTask2);
        task3 = findViewById(R.id.webAdsTask3);
        task4 = findViewById(R.id.webAdsTask4);
        task5 = findViewById(R.id.webAdsTask5);
        task6 = findViewById(R.id.webAdsTask6);
        task7 = findViewById(R.id.webAdsTask7);
        task8 = findViewById(R.id.webAdsTask8);
        task9 = findViewById(R.id.webAdsTask9);
        task10 = findViewById(R.id.webAdsTask10);

        // Loads the button labels; until it succeeds the buttons keep their layout text.
        firebaseFirestore.collection("customtab")
                .document("name").get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().exists()) {
                        n1 = task.getResult().getString("b1");
                        n2 = task.getResult().getString("b2");
                        n3 = task.getResult().getString("b3");
                        n4 = task.getResult().getString("b4");
                        n5 = task.getResult().getString("b5");
                        n6 = task.getResult().getString("b6");
                        n7 = task.getResult().getString("b7");
                        n8 = task.getResult().getString("b8");
                        n9 = task.getResult().getString("b9");
                        n10 = task.getResult().getString("b10");

                        // These callbacks run on the main thread, so the views can be updated here
                        // directly.
                        task1.setText(n1);
                        task2.setText(n2);
                        task3.setText(n3);
                        task4.setText(n4);
                        task5.setText(n5);
                        task6.setText(n6);
                        task7.setText(n7);
                        task8.setText(n8);
                        task9.setText(n9);
                        task10.setText(n10);
                    }
                });

        // Listeners are attached before the URLs arrive; onClick ignores clicks until w1 is set.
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

        // Loads the ten target URLs that onClick opens; slot N opens wN.
        firebaseFirestore.collection("url_customtab").document("url")
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().exists()) {
                w1 = task.getResult().getString("b1");
                w2 = task.getResult().getString("b2");
                w3 = task.getResult().getString("b3");
                w4 = task.getResult().getString("b4");
                w5 = task.getResult().getString("b5");
                w6 = task.getResult().getString("b6");
                w7 = task.getResult().getString("b7");
                w8 = task.getResult().getString("b8");
                w9 = task.getResult().getString("b9");
                w10 = task.getResult().getString("b10");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only w1 needs checking because w2 to w10 are assigned in the same callback right after
        // it.
        if (w1 == null) return;   // the links have not loaded yet
        // Each branch hides its button, marks its tracker field "w", opens its URL and schedules
        // the reward; at most one branch matches a given view.
        if (v == task1) {
            // Hidden at once so the slot cannot be started twice while the tracker update is still
            // in flight.
            task1.setVisibility(View.GONE);
            // Read-modify-write of the tracker: set() below replaces the whole document, so the
            // nine other fields must be read and copied back or they would be lost.
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    // Only b1 changes to "w"; if the tracker read fails or the document is
                    // missing, nothing is written, yet the tab still opens and the reward is still
                    // scheduled.
                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", "w");
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    // Inside this listener, task1 names the write result and hides the button
                    // field of the same name.
                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            // Set again on each click because the builder is shared by all branches.
            builder.setShowTitle(true);
            // Opens w1 in a Custom Tab bound to the session when the service has connected,
            // otherwise without a session.
            builder.build().launchUrl(this, Uri.parse(w1));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            // The credit runs 60 seconds later unless a TAB_HIDDEN event or onStart clears the
            // handler first, so the tab must stay in front for the full minute.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 2: field b2 and URL w2.
        if (v == task2) {
            task2.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", "w");
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w2));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 3: field b3 and URL w3.
        if (v == task3) {
            task3.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", "w");
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w3));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 4: field b4 and URL w4.
        if (v == task4) {
            task4.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", "w");
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w4));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 5: field b5 and URL w5.
        if (v == task5) {
            task5.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", "w");
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w5));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 6: field b6 and URL w6.
        if (v == task6) {
            task6.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", "w");
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w6));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 7: field b7 and URL w7.
        if (v == task7) {
            task7.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", "w");
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w7));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 8: field b8 and URL w8.
        if (v == task8) {
            task8.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", "w");
                    map.put("b9", b9);
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w8));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 9: field b9 and URL w9.
        if (v == task9) {
            task9.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", "w");
                    map.put("b10", b10);

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w9));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Same steps as slot 1, for slot 10: field b10 and URL w10.
        if (v == task10) {
            task10.setVisibility(View.GONE);
            firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().exists()) {
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");

                    Map<String, Object> map = new HashMap<>();
                    map.put("b1", b1);
                    map.put("b2", b2);
                    map.put("b3", b3);
                    map.put("b4", b4);
                    map.put("b5", b5);
                    map.put("b6", b6);
                    map.put("b7", b7);
                    map.put("b8", b8);
                    map.put("b9", b9);
                    map.put("b10", "w");

                    firebaseFirestore.collection("customtab_tracker").document(uid)
                            .set(map).addOnCompleteListener(task1 -> {
                        if (task1.isSuccessful()) {
                            Log.d("TAG", "onClick: good");
                        }
                    });
                }
            });
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(w10));
            Toast.makeText(this, "Play game or quiz 60 second to get Taka", Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterTaskTask();
                }
            },60_000);
        }
        // Runs after any click that passed the w1 check; its read is issued before the branch's
        // tracker write (which starts only in a read callback), so it may still see the clicked
        // slot as "f". The all-done reset is then caught by the workTicker call in a later
        // onStart.
        workTicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding made through mCustomTabsServiceConnection.
        unbindService(mCustomTabsServiceConnection);
    }

    /**
     * Target of the 60-second delayed runnables in onClick.
     */
    private void afterTaskTask() {
        afterShowAd();

    }

    /**
     * Runs on first show and again whenever the user comes back, for example after closing a
     * Custom Tab.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Binds the same connection again on each start, using the hard-coded browser package.
        String packageName = "com.android.chrome";
        CustomTabsClient.bindCustomTabsService(this, packageName,
                mCustomTabsServiceConnection);
        // Coming back before 60 seconds have passed cancels any reward scheduled by onClick, since
        // its delayed runnable is dropped here.
        handler.removeCallbacksAndMessages(null);
        // Re-reads the tracker so buttons for finished slots stay hidden after a return.
        workTicker();
        // getNetworkCapabilities returns null when there is no active network, which counts as no
        // VPN.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network active = manager.getActiveNetwork();
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(active);
        vpnInUse = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        // Must follow the vpnInUse assignment above because vpnUseRule reads that field in its
        // callback.
        vpnUseRule();

        // Handles only the failure and first-visit cases; when the tracker exists, workTicker
        // dismisses the loading dialog instead.
        firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(task1 -> {
            if (!task1.isSuccessful()) {
                loadingDialog.dismiss();
                Toast.makeText(this, "Could not load your tasks, please try again", Toast.LENGTH_SHORT).show();
            } else if (!task1.getResult().exists()) {
                // First visit: every slot starts as "f", and the loading dialog closes only once
                // this write succeeds.
                Map<String, Object> map = new HashMap<>();
                map.put("b1", "f");
                map.put("b2", "f");
                map.put("b3", "f");
                map.put("b4", "f");
                map.put("b5", "f");
                map.put("b6", "f");
                map.put("b7", "f");
                map.put("b8", "f");
                map.put("b9", "f");
                map.put("b10", "f");
                firebaseFirestore.collection("customtab_tracker").document(uid)
                        .set(map).addOnCompleteListener(task3 -> {
                    if (task3.isSuccessful()) {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Remote switch: when vpn/activity field v1 is "yes" and no VPN transport was seen, a
     * non-cancelable dialog closes this screen; any other value, a missing document or a failed
     * read skips the check.
     */
    private void vpnUseRule() {
        firebaseFirestore.collection("vpn")
                .document("activity")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().exists()) {
                        String vpn = task.getResult().getString("v1");
                        // Comparing from the literal side means a missing v1 field (null) simply
                        // counts as not "yes".
                        if ("yes".equals(vpn)) {
                            if (!vpnInUse) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CustomTabActivity.this);
                                builder.setTitle("You need to use VPN app!")
                                        .setMessage("Our service is not available in all countries, so if you want to use it, connect VPN and use it.")
                                        .setPositiveButton("Ok", (dialog, i) -> {
                                            // finish() ends only this activity; the toast is still
                                            // shown through the activity context.
                                            finish();
                                            Toast.makeText(CustomTabActivity.this, "Connect the VPN and open the app again", Toast.LENGTH_SHORT).show();
                                        });
                                builder.setCancelable(false);
                                builder.create().show();
                            }
                        }
                    }
                });
    }

    /**
     * Syncs the buttons with the tracker: a "w" field hides its button, and once all ten are "w"
     * it resets them all to "f" and shows every button again.
     */
    private void workTicker() {
        firebaseFirestore.collection("customtab_tracker").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read or a missing document leaves the buttons unchanged and the loading
                // dialog open; onStart covers the missing-document case by creating it.
                if (task.isSuccessful() && task.getResult().exists()) {
                    loadingDialog.dismiss();
                    String b1 = task.getResult().getString("b1");
                    String b2 = task.getResult().getString("b2");
                    String b3 = task.getResult().getString("b3");
                    String b4 = task.getResult().getString("b4");
                    String b5 = task.getResult().getString("b5");
                    String b6 = task.getResult().getString("b6");
                    String b7 = task.getResult().getString("b7");
                    String b8 = task.getResult().getString("b8");
                    String b9 = task.getResult().getString("b9");
                    String b10 = task.getResult().getString("b10");


                    // These calls assume all ten fields are present; trackers written by this
                    // class always carry all ten keys.
                    if (b1.equals("w")) task1.setVisibility(View.GONE);
                    if (b2.equals("w")) task2.setVisibility(View.GONE);
                    if (b3.equals("w")) task3.setVisibility(View.GONE);
                    if (b4.equals("w")) task4.setVisibility(View.GONE);
                    if (b5.equals("w")) task5.setVisibility(View.GONE);
                    if (b6.equals("w")) task6.setVisibility(View.GONE);
                    if (b7.equals("w")) task7.setVisibility(View.GONE);
                    if (b8.equals("w")) task8.setVisibility(View.GONE);
                    if (b9.equals("w")) task9.setVisibility(View.GONE);
                    if (b10.equals("w")) task10.setVisibility(View.GONE);

                    // Example: after the tenth slot is marked "w", every test is true and a new
                    // round begins.
                    if (b1.equals("w") && b2.equals("w") && b3.equals("w") && b4.equals("w") && b5.equals("w") && b6.equals("w") && b7.equals("w") && b8.equals("w") && b9.equals("w") && b10.equals("w")) {
                        // Calling onStart here runs its full sequence: rebinds the service, clears
                        // pending rewards, calls workTicker again, repeats the VPN check and
                        // re-reads the tracker.
                        onStart();
                        ProgressDialog dialog = new ProgressDialog(CustomTabActivity.this);
                        dialog.setMessage("Loading....");
                        dialog.setCancelable(false);
                        dialog.show();
                        // The whole document is replaced with all ten slots set to "f", the same
                        // shape that onStart writes for a new user.
                        Map<String, Object> map = new HashMap<>();
                        map.put("b1", "f");
                        map.put("b2", "f");
                        map.put("b3", "f");
                        map.put("b4", "f");
                        map.put("b5", "f");
                        map.put("b6", "f");
                        map.put("b7", "f");
                        map.put("b8", "f");
                        map.put("b9", "f");
                        map.put("b10", "f");
                        firebaseFirestore.collection("customtab_tracker").document(uid)
                                .set(map).addOnCompleteListener(resetTask -> {
                            // Buttons come back only after the reset is stored; if the write
                            // fails, the dialog stays up and the buttons stay hidden.
                            if (resetTask.isSuccessful()) {
                                dialog.dismiss();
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

    /**
     * Binds to the Custom Tabs service of the hard-coded browser package and, on connect, ties a
     * session to the shared builder so tab navigation events reach this activity.
     */
    private void initCustomTabs() {
        String packageName = "com.android.chrome";
        CustomTabsClient.bindCustomTabsService(this, packageName,
                mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name,
                                                             CustomTabsClient client) {
                        // Runs only if the bind succeeds; if the service never connects, builder
                        // has no session and only onStart can cancel a pending reward.
                        mCustomTabsClient = client;
                        // Flag 0 is passed as the warmup flags, asking the browser process to
                        // start ahead of the first tab.
                        mCustomTabsClient.warmup(0L);
                        // Tabs opened with this session report navigation events here, which lets
                        // the reward depend on the tab staying visible.
                        mCustomTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback() {
                            @Override
                            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                                // TAB_HIDDEN is also sent when the user switches away from the tab
                                // without closing it, and that too drops the reward.
                                if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
                                    // The Custom Tab was hidden, so the pending reward is cancelled.
                                    handler.removeCallbacksAndMessages(null);
                                }
                            }
                        });
                        // Tabs built from now on belong to the session; a tab opened before this
                        // point does not send events to the callback.
                        builder.setSession(mCustomTabsSession);
                    }

                    // Clears only the client; builder keeps the old session.
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mCustomTabsClient = null;
                    }
                });
    }

    /**
     * Credits one visit: reads today's income, stops with a dialog at the daily limit, otherwise
     * stores income plus poisha and then adds poisha to the balance in tk/uid.
     */
    public void afterShowAd() {
        firebaseFirestore.collection("dayIncome").document(uid)
                .collection("income").document(getDate())
                .get()
                .addOnCompleteListener(task -> {
                    // No credit is made if today's income document does not exist, the read fails,
                    // or poisha has not loaded yet.
                    if (task.isSuccessful() && task.getResult().exists() && poisha != null) {
                        String income = task.getResult().getString("income");
                        // Both amounts are stored as text; a missing or non-numeric value makes
                        // parseDouble throw on this callback.
                        double currentIncome = Double.parseDouble(income);
                        double rate = Double.parseDouble(poisha);
                        double newIncome = currentIncome + rate;
                        // The limit is checked against the income before this visit is added.
                        // Example: at 49.5 with a rate of 1, the test fails and 50.5 is stored;
                        // the next visit sees 50.5 and gets the dialog.
                        if (50 <= currentIncome) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Sorry \uD83D\uDE14")
                                    .setMessage("A maximum of 50 taka can be earned in one day." +
                                            " Today your income limit is over " + "\uD83D\uDD1A" +
                                            " \nPlease wait today, you will be able to earn income again from tomorrow \uD83D\uDE0A ")
                                    .setPositiveButton("Ok", (dialog, i) -> {
                                        // finishAffinity closes this activity and the ones below
                                        // it in the same task.
                                        finishAffinity();
                                    });
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            // Stored back as text via String.valueOf, so the next parse reads the
                            // same number, for example "50.5".
                            Map<String, Object> map = new HashMap<>();
                            map.put("income", String.valueOf(newIncome));
                            // Daily income is written first and the balance only after this write
                            // succeeds; if the balance document is missing or its read fails, the
                            // daily total rises while the balance stays as it was.
                            firebaseFirestore.collection("dayIncome").document(uid)
                                    .collection("income").document(getDate())
                                    .set(map).addOnSuccessListener(task4 -> {

                                firebaseFirestore.collection("tk").document(uid)
                                        .get()
                                        .addOnCompleteListener(task7 -> {
                                            // The balance document must already exist; nothing
                                            // here creates it.
                                            if (task7.isSuccessful() && task7.getResult().exists()) {
                                                String previousTk = task7.getResult().getString("taka");
                                                double taka = Double.parseDouble(previousTk);
                                                // The same poisha rate is added to both the daily
                                                // total and the balance, so each credit moves both
                                                // by the same amount.
                                                taka = taka + rate;
                                                Map<String, Object> tk = new HashMap<>();
                                                tk.put("taka", String.valueOf(taka));
                                                firebaseFirestore.collection("tk").document(uid)
                                                        .set(tk).addOnCompleteListener(task10 -> {
                                                    if (task10.isSuccessful()) {
                                                        // The ad SDK is started again with the same app id
                                                        // before showing an interstitial on success.
                                                        StartAppSDK.init(this, getString(R.string.star_io_ads_id), false);
                                                        StartAppAd.showAd(this);
                                                        Toast.makeText(CustomTabActivity.this, "Congratulations, taka has been added to your account", Toast.LENGTH_LONG).show();
                                                        // Drops any other rewards still pending on the
                                                        // handler, so overlapping 60-second timers credit at
                                                        // most once after this point.
                                                        handler.removeCallbacksAndMessages(null);
                                                    }
                                                });
                                            }
                                        });

                            });
                        }
                    }
                });
    }

    /**
     * Returns today's key, the year, zero-padded month and zero-padded day joined by dots, so each
     * calendar day has its own income document.
     */
    private String getDate() {
        // Uses the device's default time zone and locale, so the daily limit resets at the
        // device's local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date());
    }

}
