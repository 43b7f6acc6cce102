/*
 * Runs a ten-step rewarded-ad screen: each tapped task row starts an ad, marks its flag and is
 * hidden, and once all ten flags are set the screen opens WebActivity and finishes. A fully
 * watched rewarded video adds 0.02 to today's income document and to the user's "tk" balance, both
 * stored as strings, unless today's income is already at least 50, in which case a dialog closes
 * the app. Each onStart checks whether the active network is a VPN and, when the Firestore field
 * "vpn/activity.v1" is "yes" and no VPN is active, shows a dialog that ends the screen. A Custom
 * Tabs connection to Chrome is bound in onCreate and unbound in onDestroy.
 */
package com.alnovel.alnovel.Work;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;
import com.alnovel.alnovel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AdsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Signed-in user's id; it keys the daily income and balance documents.
     */
    private String uid;
    private FirebaseFirestore firebaseFirestore;

    /**
     * Created in onCreate; onStart and the tab-hidden callback clear its pending messages.
     */
    private Handler handler;
    /**
     * Filled asynchronously from the "ads"/"link" document; null until that read succeeds.
     */
    private String  url;

    /**
     * The ten task rows, paired by number with the flags t1 to t10.
     */
    private RelativeLayout task1, task2, task3, task4, task5, task6, task7, task8, task9, task10;
    /**
     * A flag turns true when its row is tapped and is never reset here; the flags live only in
     * this instance, so a recreated activity shows all ten rows again.
     */
    private boolean t1 = false, t2 = false, t3 = false, t4 = false, t5 = false, t6 = false, t7 = false, t8 = false,
            t9 = false, t10 = false;


    //// vpn app
    private boolean vpnInUse;


    ///////////// chrome       //////////
    private CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    private CustomTabsClient mCustomTabsClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mCustomTabsServiceConnection;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        //////////// creating handler
        handler = new Handler();




        //////////////  chrome declaring
        initCustomTabs();


        //// keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //// user uid
        FirebaseAuth mAuth  = FirebaseAuth.getInstance();
        // requireNonNull throws when nobody is signed in.
        FirebaseUser user = Objects.requireNonNull(mAuth.getCurrentUser());
        uid = mAuth.getCurrentUser().getUid();

        firebaseFirestore = FirebaseFirestore.getInstance();

        ///// getting link from firebase
        firebaseFirestore.collection("ads").document("link").get()
                        .addOnCompleteListener(task -> {
                            // A failed read or missing document leaves url null.
                            if (task.isSuccessful()){
                                if (task.getResult().exists()){
                                    url = task.getResult().getString("url");
                                }
                            }

                        });

        ////// ads task initializing
        task1 = findViewById(R.id.videoAdsTask1);
        task2 = findViewById(R.id.videoAdsTask2);
        task3 = findViewById(R.id.videoAdsTask3);
        task4 = findViewById(R.id.videoAdsTask4);
        task5 = findViewById(R.id.videoAdsTask5);
        task6 = findViewById(R.id.videoAdsTask6);
        task7 = findViewById(R.id.videoAdsTask7);
        task8 = findViewById(R.id.videoAdsTask8);
        task9 = findViewById(R.id.videoAdsTask9);
        task10 = findViewById(R.id.videoAdsTask10);

        ////// onclick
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

        ////// star io ads id
        StartAppSDK.init(this, getString(R.string.star_io_ads_id), false);


    }



    @Override
    public void onClick(View v) {
        // All ten branches do the same thing for their own row; the flag is set right away, not
        // when the video completes, so the row hides whether or not the ad is watched.
        if (v == task1) {

            showAd();

            t1 = true;
            check();
        }
        if (v == task2) {

            showAd();
            t2 = true;
            check();
        }

        if (v == task3) {

            showAd();
            t3 = true;
            check();
        }

        if (v == task4) {

            showAd();
            t4 = true;
            check();
        }

        if (v == task5) {

            showAd();
            t5 = true;
            check();
        }

        if (v == task6) {

            showAd();
            t6 = true;
            check();
        }

        if (v == task7) {

            showAd();
            t7 = true;
            check();
        }

        if (v == task8) {

            showAd();
            t8 = true;
            check();
        }

        if (v == task9) {

            showAd();
            t9 = true;
            check();

        }

        if (v == task10) {

            showAd();
            t10 = true;
            check();
        }

    }


    //////////////  check is this work is finished
    public void check() {

        // Hides every row whose flag is set, including rows hidden by earlier calls.
        if (t1) {
            task1.setVisibility(View.GONE);  /// after check task will hide
        }
        if (t2) {
            task2.setVisibility(View.GONE);
        }

        if (t3) {
            task3.setVisibility(View.GONE);
        }

        if (t4) {
            task4.setVisibility(View.GONE);
        }

        if (t5) {
            task5.setVisibility(View.GONE);
        }
        if (t6) {
            task6.setVisibility(View.GONE);
        }

        if (t7) {
            task7.setVisibility(View.GONE);
        }

        if (t8) {
            task8.setVisibility(View.GONE);
        }
        if (t9) {
            task9.setVisibility(View.GONE);
        }
        if (t10) {
            task10.setVisibility(View.GONE);
        }



            /// All tasks in if condition
            /// if all tasks are done, open WebActivity
        if (t1 && t2 && t3 && t4 && t5 && t6 && t7 && t8 && t9 && t10) {
            Intent intent = new Intent(AdsActivity.this, WebActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from WebActivity does not return here.
            finish();
        }

    }





    ///////////  show ads
    public void showAd() {

        // A new ad object per tap, built on the application context rather than the activity.
        final StartAppAd videoAd = new StartAppAd(getApplicationContext());

        videoAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The rewarded video is shown only once loading succeeds.
                videoAd.showAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                StartAppAd.showAd(getApplicationContext());  // if the video ad fails to load, a normal ad is shown.
            }
        });

        // Only a completed rewarded video leads to crediting; the fallback ad above has no such
        // listener, so it credits nothing.
        videoAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {

                afterShowAd();  // call after complete video
            }
        });
    }


    //// add coin, and check the limit of today
    public void afterShowAd() {

        ////// today income added
        firebaseFirestore.collection("dayIncome").document(uid).collection("income")
                .document(getDate()).get()
                .addOnCompleteListener(task -> {

                    // Crediting is a chain: read today's income, check the limit, write the new
                    // income, read the balance, write the new balance, each step only after the
                    // previous one succeeds; if today's income document does not exist, the chain
                    // stops and nothing is credited.
                    if (task.isSuccessful()) {

                        if (task.getResult().exists()) {


                            String income = task.getResult().getString("income");



                            // Income is stored as a string, e.g. "0.04" parses to 0.04.
                            double incomeDouble = Double.parseDouble(income);


                            // The sum is stored without rounding; the home screen rounds it to two
                            // decimals for display.
                            double newIncome =  0.02 + incomeDouble;



                            /////// once income limit 50 tk per day
                            if (50 <= incomeDouble){
                                AlertDialog.Builder builder = new AlertDialog.Builder(AdsActivity.this);
                                builder.setTitle("Sorry \uD83D\uDE14").setMessage("A maximum of 50 taka can be earned in one day. Today your income limit is over \uD83D\uDD1A " +
                                        "\nPlease wait today, you will be able to earn income again from tomorrow \uD83D\uDE0A ")
                                        .setPositiveButton("Ok",(a,b)->finishAffinity());
                                // Not cancelable, so the only way out is the Ok button.
                                builder.setCancelable(false);
                                builder.create().show();
                            }else {

                                ////// add the 0.02 if the limit check succeeds
                                Map<String, Object> incomeMap = new HashMap<>();
                                // Stored as a string to match the parseDouble on the next read.
                                incomeMap.put("income", String.valueOf(newIncome));

                                // set replaces the whole daily document, leaving only the "income"
                                // field.
                                firebaseFirestore.collection("dayIncome").document(uid)
                                        .collection("income").document(getDate()).set(incomeMap)
                                        .addOnSuccessListener(task1 -> {

                                            // The balance is read only after the income write
                                            // succeeds, so a failed income write credits nothing.
                                            firebaseFirestore.collection("tk").document(uid).get()
                                                    .addOnCompleteListener(task12 -> {
                                                        if (task12.isSuccessful()) {
                                                            if (task12.getResult().exists()) {
                                                                // E.g. a stored "01" parses to 1.0 and becomes 1.02
                                                                // after the credit.
                                                                double taka = Double.parseDouble(task12.getResult().getString("taka"));
                                                                taka = taka + 0.02;


                                                                ///// now add the 0.02 taka after checking everything successfully
                                                                ///// finally update taka count

                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("taka", String.valueOf(taka));
                                                                // set replaces the whole "tk" document, leaving only
                                                                // the "taka" field.
                                                                firebaseFirestore.collection("tk").document(uid)
                                                                        .set(map)
                                                                        .addOnCompleteListener(task13 -> {

                                                                            if (task13.isSuccessful()){
                                                                                // The toast appears only when the balance write
                                                                                // succeeds; a failed write shows nothing.
                                                                                Toast.makeText(AdsActivity.this, "Congratulations, taka has been added to your account", Toast.LENGTH_LONG).show();
                                                                            }

                                                                        });
                                                            }

                                                        }
                                                    });

                                        });

                            }
                        }
                    }
                });

    }



    @Override
    protected void onStart() {
        super.onStart();

        // Clears any pending handler messages each time the screen starts.
        handler.removeCallbacksAndMessages(null);


        //////////////  VPN DETECTION
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);

        // With no capabilities for the active network, vpnInUse keeps its previous value.
        if (caps != null) {
            vpnInUse = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }

        // Runs after vpnInUse is updated; its callback reads the value once the Firestore result
        // arrives.
        vpnUseRule();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindCustomTabsService call in initCustomTabs.
        unbindService(mCustomTabsServiceConnection);
    }


    /////////// showing dialog for use vpn app and this method cover condition in the vpn rule
    private void vpnUseRule() {
        // Only the exact string "yes" in field "v1" turns on the VPN requirement; any other value,
        // a missing field or a failed read lets the screen continue.
        firebaseFirestore.collection("vpn").document("activity").get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        if (task.getResult().exists()){


                            if ("yes".equals(task.getResult().getString("v1"))){



                                if (!vpnInUse) {

                                    // show dialog for use vpn
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AdsActivity.this);
                                    builder.setTitle("You need to use VPN app!")
                                            .setMessage("Our service is not available in all countries, so if you want to use it, connect VPN and use it.")
                                            .setPositiveButton("Ok",(a,b)->{

                                                // finish closes only this screen; the toast then
                                                // asks the user to reopen it.
                                                finish();
                                                Toast.makeText(AdsActivity.this, "Connect the VPN and open the app again", Toast.LENGTH_SHORT).show();

                                            });

                                    builder.setCancelable(false);
                                    builder.create().show();
                                }


                            }

                        }
                    }
                });
    }


    //// get date in this style/format: 2022.08.06
    private String getDate(){

        // Same "yyyy.MM.dd" pattern as HomeFragment's getDate, so both reach the same daily
        // document; the default time zone decides when a new day starts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");  // date reading style
        Date d = new Date();  // read the date and time when the app is used
        return (sdf.format(d));  // return the formatted date
    }






    ///////////////////////////////////////  chrome  ////////////////////////////////////////////////

    private void initCustomTabs() {

        // The connection binds only to this browser package.
        String PACKAGE_NAME = "com.android.chrome";
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {

                mCustomTabsClient = customTabsClient;
                // Asks the browser to prepare ahead of use; the argument is the flags value,
                // passed as zero.
                mCustomTabsClient.warmup(0L);
                mCustomTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        // When the custom tab is hidden, any pending handler messages are cleared.
                        if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) handler.removeCallbacksAndMessages(null);
                    }
                });

                // Later intents built from builder are tied to this session.
                builder.setSession(mCustomTabsSession);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared on disconnect; the session and builder keep their
                // last values.
                mCustomTabsClient = null;
            }
        };

        // The connection bound here is unbound in onDestroy.
        CustomTabsClient.bindCustomTabsService(AdsActivity.this, PACKAGE_NAME, mCustomTabsServiceConnection);

    }


}
