/*
 * Loads the URL from the "url" intent extra in a WebView. After the user stays on the page long
 * enough, it credits a Firestore rate to the user's daily income and balance. onCreate reads the
 * rate into poisha asynchronously, loads the page and schedules afterShowAd after 60 seconds.
 * onPause cancels that timer and onResume reposts it with 40 seconds, so paused time does not
 * count toward the wait. Back presses step through page history first and then show an exit
 * dialog. A signed-in user is required.
 */
package com.alnovel.alnovel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {

    /**
     * poisha holds the rate as a string and stays null until the rate read succeeds; uid keys
     * every per-user document.
     */
    private String url, uid, poisha;
    private WebView webView;
    private ProgressBar progressBar;

    private FirebaseAuth mAuth;
    private FirebaseFirestore firebaseFirestore;

    private Handler handler;
    private Dialog dialog;
    /**
     * The flag is set by onPause, so the first onResume that follows onCreate does not add a
     * second timer on top of the 60-second one.
     */
    private boolean isPause = false;

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // In-app messages are suppressed while the page is being viewed.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
        StartAppSDK.init(this, getString(R.string.star_io_ads_id), false);

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = Objects.requireNonNull(mAuth.getCurrentUser());
        uid = user.getUid();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // If this read fails or the document is missing, poisha stays null and afterShowAd credits
        // nothing.
        firebaseFirestore.collection("web_rate").document("taka").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                if (task.getResult().exists()){
                    poisha = task.getResult().getString("web");
                }
            }
        });

        webView = findViewById(R.id.mainWebView);
        progressBar = findViewById(R.id.webProgressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Returning the default lets links load inside this WebView instead of leaving it.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        url = getIntent().getStringExtra("url");

        webView.loadUrl(url);
        handler = new Handler();
        // Example: a user who stays 60 seconds without pausing triggers afterShowAd. A user who
        // leaves after 30 seconds gets a fresh 40-second wait when they return.
        handler.postDelayed(this::afterShowAd, 60000);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.web_exit);
        Button no = dialog.findViewById(R.id.exitNo);
        Button yes = dialog.findViewById(R.id.exitYes);
        // The dialog window is stretched to full width; its height wraps the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        no.setOnClickListener(view -> dialog.dismiss());
        yes.setOnClickListener(view -> {
            // Pending callbacks are cleared before finishing so that afterShowAd cannot fire once
            // the screen has closed.
            handler.removeCallbacksAndMessages(null);
            finish();
        });

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null){
            webView.onPause();
        }
        // A null token removes every pending callback and message on this handler, including the
        // afterShowAd timer.
        handler.removeCallbacksAndMessages(null);
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null){
            webView.onResume();
        }
        if (isPause){
            handler.postDelayed(this::afterShowAd, 40000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // The field is nulled after destroy so later code, including afterShowAd, skips the
            // destroyed view through its null checks.
            webView.destroy();
            webView = null;
        }
    }

    // Adds the web rate to today's income and to the balance, unless today's income already reached 50
    public void  afterShowAd(){
        // getDate names the document, so each calendar day has its own income document. Only an
        // existing document is updated; if today's document is absent, nothing is credited.
        firebaseFirestore.collection("dayIncome").document(uid).collection("income").document(getDate()).get().addOnCompleteListener(dayIncome -> {
            if (dayIncome.isSuccessful() && poisha != null){
                if (dayIncome.getResult().exists()){
                    // Income is stored as a string. Example: income "48.5" and poisha "2" give
                    // 50.5. The old value 48.5 is below 50, so 50.5 is saved, which means a day
                    // can end above 50.
                    double income = Double.parseDouble(dayIncome.getResult().getString("income"));
                    double newIncome = Double.parseDouble(poisha) + income;
                    if (50 <= income){
                        // Once the limit is hit, the page is torn down and a non-cancelable dialog
                        // is shown; its Ok button calls finishAffinity to close this task's
                        // activities.
                        if (webView != null) webView.destroy();
                        webView = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Sorry \uD83D\uDE14").setMessage("A maximum of 50 taka can be earned in one day. Today your income limit is over \uD83D\uDD1A \nPlease wait today, you will be able to earn income again from tomorrow \uD83D\uDE0A ")
                                .setPositiveButton("Ok", (dialogInterface, i) -> finishAffinity());
                        builder.setCancelable(false);
                        builder.create().show();
                    }else {
                        // set replaces the whole document with a single income field.
                        Map<String, String> map = new HashMap<>();
                        map.put("income", String.valueOf(newIncome));
                        // The balance is read only after the income write succeeds, then rewritten
                        // as the old value plus the rate. Example: taka "10.0" with rate "2" is
                        // saved as "12.0".
                        firebaseFirestore.collection("dayIncome").document(uid).collection("income").document(getDate()).set(map).addOnSuccessListener(incomeSaved -> firebaseFirestore.collection("tk").document(uid).get().addOnCompleteListener(takaRead -> {
                            if (takaRead.isSuccessful()){
                                if (takaRead.getResult().exists()){
                                    double taka = Double.parseDouble(takaRead.getResult().getString("taka"));
                                    double rate = Double.parseDouble(poisha);
                                    double total = taka + rate;
                                    Map<String, String> map1 = new HashMap<>();
                                    map1.put("taka", String.valueOf(total));
                                    firebaseFirestore.collection("tk").document(uid).set(map1).addOnCompleteListener(task1 -> {
                                        if (task1.isSuccessful()){
                                            // Only after the balance write succeeds does the URL
                                            // reopen in a custom tab, the WebView close and the
                                            // activity finish.
                                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                                            customTabsIntent.launchUrl(this, Uri.parse(url));
                                            if (webView != null) webView.destroy();
                                            webView = null;
                                            Toast.makeText(this, "Congratulations, taka has been added to your account", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    });
                                }
                            }
                        }));
                    }
                }
            }
        });
    }

    private String getDate(){
        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // dots, using the device's default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }
}
