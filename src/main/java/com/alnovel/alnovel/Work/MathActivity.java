/*
 * Runs an addition quiz that credits a small reward after a rewarded video ad. onStart picks two
 * random operands, shows them, and sets the check button to compare the typed answer with their
 * sum. A correct answer calls showAds, whose video listener calls afterShowAd. That method reads
 * today's income document, writes the raised income, and then raises the balance in the "tk"
 * document, each step started from the previous step's callback. An empty or wrong answer only
 * shows an ad. onStart also records whether the active network uses a VPN before vpnUseRule reads
 * the remote flag that can close the screen.
 */
package com.alnovel.alnovel.Work;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.alnovel.alnovel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MathActivity extends AppCompatActivity {

    private TextView textSum, textSum2;
    private EditText input;

    /**
     * Sum of the operands now on screen; it is replaced on every onStart, and the click listener
     * reads it when the button is pressed.
     */
    private int total;

    private FirebaseFirestore firebaseFirestore;

    private String uid;

    /**
     * Set in onStart just before vpnUseRule runs, so the Firestore callback sees the network state
     * from that onStart.
     */
    private boolean vpnInUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math);

        final ProgressDialog progressDialog = new ProgressDialog(MathActivity.this);
        progressDialog.setTitle("Adding money...");
        progressDialog.setCancelable(false);

        // Keeps the display awake while this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FirebaseUser mAuth = FirebaseAuth.getInstance().getCurrentUser();
        // requireNonNull throws if nobody is signed in, so a user must be signed in before this
        // screen opens; uid keys every income and balance document used below.
        uid = Objects.requireNonNull(mAuth).getUid();

        firebaseFirestore = FirebaseFirestore.getInstance();

        textSum = findViewById(R.id.sum1);
        textSum2 = findViewById(R.id.sum2);

        // Starts the ad SDK with the app id from resources before any click handler asks for an
        // ad.
        StartAppSDK.init(this, getString(R.string.star_io_ads_id), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Random rand = new Random();
        // nextInt(50) yields 0 to 49, so total ranges from 0 to 98; for example, 17 and 25 give
        // 42.
        int num1 = rand.nextInt(50);
        int num2 = rand.nextInt(50);

        total = num1 + num2;

        textSum.setText(String.valueOf(num1));
        textSum2.setText(String.valueOf(num2));

        input = findViewById(R.id.gotInput);
        Button check = findViewById(R.id.checkResult);
        // Registered again on every onStart, replacing the earlier listener on the same button.
        check.setOnClickListener(view -> {
            String calc = String.valueOf(total);
            String answer = input.getText().toString();

            if (TextUtils.isEmpty(answer)) {
                Toast.makeText(this,
                        "Please enter an answer",
                        Toast.LENGTH_SHORT).show();
                StartAppAd.showAd(this);
            } else {
                // Plain string comparison: for a total of 42, "42" is correct, while "042" or "
                // 42" counts as incorrect.
                if (answer.equals(calc)) {
                    // Only the input is cleared; the operands stay the same until the next
                    // onStart.
                    input.setText(null);
                    Toast.makeText(this,
                            "Your answer is correct",
                            Toast.LENGTH_SHORT).show();
                    showAds();
                } else {
                    Toast.makeText(this,
                            "Your answer is incorrect",
                            Toast.LENGTH_SHORT).show();
                    StartAppAd.showAd(this);
                }
            }
        });

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
        // When no capabilities are returned, for example with no active network, the device is
        // treated as not using a VPN.
        vpnInUse = nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

        vpnUseRule();
    }

    // When the remote "vpn/activity" flag is "yes", the app may only be used over a VPN
    private void vpnUseRule() {
        // Reads field "v1" of vpn/activity. A failed read, a missing document, or any value other
        // than "yes" leaves the screen usable.
        firebaseFirestore.collection("vpn").document("activity")
                .get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (Objects.requireNonNull(task.getResult()).exists()) {
                    String vpn = task.getResult().getString("v1");
                    if ("yes".equals(vpn)) {
                        if (!vpnInUse) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle("You need to use VPN app!")
                                    .setMessage("Our service is not available in all countries, so if you want to use it, connect VPN and use it.")
                                    .setPositiveButton("Ok", (dialog, id1) -> {
                                        finish();
                                        Toast.makeText(this,
                                                "Connect the VPN and open the app again",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    });

                            // Not cancelable, so the only way out is Ok, which finishes the
                            // activity.
                            alertDialogBuilder.setCancelable(false);

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    }
                }
            }
        });
    }

    public void showAds() {
        // Uses the application context; rewarded-video mode is what makes the completion listener
        // below apply.
        final StartAppAd videoAd = new StartAppAd(getApplicationContext());

        videoAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                videoAd.showAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // When no video loads, a plain ad is shown instead; that path never reaches
                // afterShowAd, so nothing is credited.
                StartAppAd.showAd(getApplicationContext());
            }
        });

        // The listener is attached after loadAd is called; its callback is the only caller of
        // afterShowAd in this class.
        videoAd.setVideoListener(() -> afterShowAd());
    }

    // Credits 0.02 taka to today's income and the account balance, up to 50 taka per day
    public void afterShowAd() {
        // Path is dayIncome/{uid}/income/{date}. If today's document does not exist, nothing is
        // credited and no document is created here.
        firebaseFirestore
                .collection("dayIncome")
                .document(uid)
                .collection("income")
                .document(getDate())
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (Objects.requireNonNull(task.getResult()).exists()) {
                            String income = task.getResult().getString("income");
                            // Income is stored as text; parseDouble throws if the field is missing
                            // or not numeric.
                            double currentIncome = Double.parseDouble(income);
                            double newIncome = currentIncome + 0.02;
                            // The limit is checked on the value before adding, so 49.99 still
                            // passes and becomes about 50.01, while 50.0 or more shows the dialog
                            // instead.
                            if (50.0 <= currentIncome) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                alertDialogBuilder.setTitle("Sorry 😔")
                                        .setMessage("A maximum of 50 taka can be earned in one day. Today your income limit is over 🔚 \nPlease wait today, you will be able to earn income again from tomorrow 😊 ")
                                        .setPositiveButton("Ok", (dialog, id1) -> finishAffinity());

                                alertDialogBuilder.setCancelable(false);

                                AlertDialog alertDialog = alertDialogBuilder.create();

                                alertDialog.show();
                            } else {
                                Map<String, String> incomeMap = new HashMap<>();
                                incomeMap.put("income", String.valueOf(newIncome));

                                // set replaces the whole day document, leaving only the income
                                // field.
                                firebaseFirestore
                                        .collection("dayIncome")
                                        .document(uid)
                                        .collection("income")
                                        .document(getDate())
                                        .set(incomeMap)
                                        .addOnSuccessListener(task1 -> {
                                            // The balance is read only after the income write
                                            // succeeds. If the write fails, nothing more happens;
                                            // if the tk document is missing, today's income has
                                            // risen but the balance has not.
                                            firebaseFirestore
                                                    .collection("tk")
                                                    .document(uid)
                                                    .get()
                                                    .addOnCompleteListener(task11 -> {
                                                        if (task11.isSuccessful() && task11.getResult().exists()) {
                                                            String taka = task11.getResult().getString("taka");
                                                            double currentTaka = Double.parseDouble(taka);
                                                            double newTaka = currentTaka + 0.02;
                                                            Map<String, String> takaMap = new HashMap<>();
                                                            // The balance is written back as text, in the same
                                                            // way as income, replacing the whole tk document.
                                                            takaMap.put("taka", String.valueOf(newTaka));
                                                            firebaseFirestore
                                                                    .collection("tk")
                                                                    .document(uid)
                                                                    .set(takaMap)
                                                                    .addOnCompleteListener(task111 -> {
                                                                        // The toast appears only when the balance write
                                                                        // succeeds; failures are silent.
                                                                        if (task111.isSuccessful()) {
                                                                            Toast.makeText(this,
                                                                                    "Congratulations, taka has been added to your account",
                                                                                    Toast.LENGTH_LONG)
                                                                                    .show();
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        });
                            }
                        }
                    }
                });
    }

    private String getDate() {
        // Per-day keys use the device clock and default time zone, so a new income document
        // applies from local midnight.
        String pattern = "yyyy.MM.dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }
}
