/*
 * Lets the signed-in user request a payout from a balance kept as the string field "taka" in the
 * Firestore document tk/{uid}. onCreate loads the limit strings from withdrawal/limit into fields
 * and builds the method spinner. onStart shows the balance and, through checkWithdraw, any request
 * saved in Withdrawal_tk/{uid}. Each spinner selection replaces the submit button's click listener
 * with one for that method. A submit checks the input against the loaded limits, may check today's
 * marker under count/{uid}, re-reads the balance, writes the lowered balance and then writes the
 * request. Once the request is saved, countWithdrawal records today's marker; if saving it fails,
 * requestNotSent writes the old balance back.
 */
package com.alnovel.alnovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Registered as the spinner's listener in onCreate, so onItemSelected is where each payment
 * method's submit behaviour is wired up.
 */
public class PayoutActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Set once in onCreate, before onStart or any submit handler can use it.
     */
    private FirebaseFirestore firebaseFirestore;
    /**
     * Taken from the signed-in user in onCreate and used as the document id in tk, Withdrawal_tk
     * and count, so every balance, request and marker path here belongs to that user.
     */
    private String uid;
    private TextView showPoint;
    private Button submit;
    private EditText inputNumber, inputAmount;
    /**
     * Toggled by checkWithdraw: when a saved request exists, track is hidden and showPending is
     * shown; otherwise both keep their current visibility.
     */
    private LinearLayout showPending, track;
    /**
     * Shown while a submit is in progress and hidden again by the branches that end with a message
     * or dialog; onStart also hides it once the balance has been read.
     */
    private ProgressBar progressBar;

    /**
     * Filled by checkWithdraw from the saved request document.
     */
    private TextView showNumber, showAmount, showMethod;
    /**
     * Limit strings from withdrawal/limit, null until that asynchronous read succeeds. recharge
     * and recharge_max bound position 1, and other and other_max bound positions 2 to 5. Each is
     * parsed with Double.parseDouble only after a submit has passed the null check.
     */
    private String recharge, recharge_max, other, other_max;
    /**
     * When it equals "yes", each submit first looks for today's marker under count/{uid} and
     * refuses if one exists; any other non-null value skips that check.
     */
    String oneTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.nav_color));

        // Stops Firebase In-App Messaging from displaying messages; nothing in this class turns
        // them back on.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);
        StartAppSDK.init(this, getString(R.string.star_io_ads_id), false);


        // requireNonNull throws NullPointerException when no user is signed in, so the activity
        // must be started only after sign-in; every Firestore path below needs uid.
        FirebaseUser user = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser());
        uid = user.getUid();

        firebaseFirestore = FirebaseFirestore.getInstance();
        progressBar = findViewById(R.id.earnProgressBar);

        showPoint = findViewById(R.id.showPoint);

        // load withdrawal limits
        firebaseFirestore.collection("withdrawal").document("limit").get()
                .addOnCompleteListener(task -> {
                    // The five fields are set only when the read succeeds and the document exists;
                    // otherwise they stay null, and the submit handlers show the "limits have not
                    // loaded" toast. Each value is read with getString, so it is expected to be
                    // stored as a string.
                    if (task.isSuccessful() && task.getResult().exists()) {

                        recharge = task.getResult().getString("recharge");
                        other = task.getResult().getString("other");
                        recharge_max = task.getResult().getString("recharge_max");
                        other_max = task.getResult().getString("other_max");
                        oneTime = task.getResult().getString("oneTime");

                    }
                });


        inputNumber = findViewById(R.id.inputNumber);
        inputAmount = findViewById(R.id.inputAmount);
        submit = findViewById(R.id.submit);

        // The order of entries in R.array.withdrawal_method must match the switch in
        // onItemSelected: position 0 is the placeholder, 1 uses the recharge limits and 2 to 5 use
        // the other limits.
        Spinner spinner = findViewById(R.id.spinnerId);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.withdrawal_method, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A Spinner reports its initial selection once it is laid out, so onItemSelected runs for
        // position 0 and installs the first submit listener without any user action.
        spinner.setOnItemSelectedListener(this);


        showPending = findViewById(R.id.showPending);
        track = findViewById(R.id.track);

        showNumber = findViewById(R.id.showNumber);
        showAmount = findViewById(R.id.showAmount);
        showMethod = findViewById(R.id.showMethod);

    }

    /**
     * Runs each time the activity becomes visible, and it is also called after every saved
     * request, so the balance and the pending-request views are refreshed after a payout.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Reads the balance only for display; the submit handlers read it again themselves before
        // deducting.
        firebaseFirestore.collection("tk").document(uid).get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().exists()) {

                        // The progress bar is hidden only when an existing document is read
                        // successfully; on failure it stays shown and the balance text keeps its
                        // previous value.
                        progressBar.setVisibility(View.GONE);

                        String point = task.getResult().getString("taka");
                        // Double.parseDouble throws NullPointerException when the taka field is
                        // missing and NumberFormatException when it is not numeric.
                        double double_point = Double.parseDouble(point);
                        // The pattern keeps at most two decimals, and Locale.US fixes the decimal
                        // separator as a dot, so Double.parseDouble can read the formatted text
                        // back; a comma separator would make that parse fail.
                        DecimalFormat numberFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                        String point_format = numberFormat.format(double_point);
                        // Parsing back turns the trimmed text into a double again: 7.129 becomes
                        // "7.13" and then 7.13, while 5.0 becomes "5" and then 5.0, so the view
                        // shows "5.0".
                        double point_main = Double.parseDouble(point_format);
                        showPoint.setText(String.valueOf(point_main));


                    }
                });

        // Started alongside the balance read; the two reads complete independently and update
        // separate views.
        checkWithdraw();


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The label of the chosen entry, used in hints and messages and saved as the request's
        // method.
        String text = adapterView.getItemAtPosition(position).toString();

        // Each selection clears both inputs and replaces the submit button's listener, so only the
        // handler for the current method is active.
        switch (position) {

            case 0:
                inputNumber.setText(null);
                inputNumber.setHint("Enter the number");
                inputAmount.setText(null);
                inputAmount.setHint("Enter amount");
                // Position 0 carries no method, so submit only asks the user to choose one.
                submit.setOnClickListener(view1 -> Toast.makeText(PayoutActivity.this, "Choose the method of taking Taka", Toast.LENGTH_SHORT).show());
                break;


            case 1:
                inputNumber.setText(null);
                inputNumber.setHint("Enter the number");
                inputAmount.setText(null);
                // The hint reads recharge at selection time; if the limits arrive later, the hint
                // keeps the text built here.
                inputAmount.setHint("Minimum " + this.recharge + " taka");
                // The listener captures text, but amount and number are read from the fields at
                // click time, so edits made after the selection are used.
                submit.setOnClickListener(view1 -> {

                    String amount = inputAmount.getText().toString();
                    String number = inputNumber.getText().toString();


                    // The checks run in this order and stop at the first failure: amount, then
                    // number, then the loaded limits; none of them touches Firestore.
                    if (TextUtils.isEmpty(amount)) {
                        Toast.makeText(PayoutActivity.this, "Please, enter the amount", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(number)) {
                        Toast.makeText(PayoutActivity.this, "Please, enter the mobile number", Toast.LENGTH_SHORT).show();
                    } else if (recharge == null || recharge_max == null || oneTime == null) {
                        Toast.makeText(PayoutActivity.this, "The withdrawal limits have not loaded, please try again", Toast.LENGTH_SHORT).show();
                    } else {

                        // Shown before the limit checks; each refusal below hides it again before
                        // its message.
                        progressBar.setVisibility(View.VISIBLE);

                        // The typed amount is compared as a double, but for this method the
                        // request saves the unparsed string as typed.
                        double amount_double = Double.parseDouble(amount);

                        double limit = Double.parseDouble(recharge);
                        double limit_max = Double.parseDouble(recharge_max);

                        // Both bounds are inclusive: with recharge "20" and recharge_max "1000",
                        // 20 and 1000 pass, while 19.5 and 1000.01 are refused.
                        if (amount_double < limit) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PayoutActivity.this, "you can't withdraw less than " + recharge + " taka ", Toast.LENGTH_SHORT).show();
                        } else if (amount_double > limit_max) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PayoutActivity.this, "you can't withdraw more than " + recharge_max + " taka", Toast.LENGTH_SHORT).show();
                        } else {

                            // The null check above guarantees oneTime is set here; only the exact
                            // text "yes" turns on the daily check.
                            if (oneTime.equals("yes")) {
                                // The marker lives at count/{uid}/{today as yyyy.MM.dd}/des and is
                                // written by countWithdrawal after a saved request, so its
                                // presence means a payout was already requested on the device's
                                // current date.
                                firebaseFirestore.collection("count").document(uid).collection(getDate()).document("des").get()
                                        .addOnCompleteListener(task -> {
                                            // A failed read leads into no branch, so no message
                                            // appears and the progress bar stays shown.
                                            if (task.isSuccessful()) {

                                                if (task.getResult().exists()) {
                                                    progressBar.setVisibility(View.GONE);
                                                    // Inside a lambda, this still refers to the
                                                    // activity, so the dialog gets the activity as its
                                                    // context.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                    builder.setTitle("Your withdrawal taka limit is over today")
                                                            .setMessage("You can't withdraw money today. Please try again tomorrow. Please keep working. We pay 100%.")
                                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                } else {

                                                    // The balance is read again here instead of being
                                                    // taken from showPoint, so the comparison and the
                                                    // deduction use the stored value and not the rounded
                                                    // display.
                                                    firebaseFirestore.collection("tk").document(uid).get()
                                                            .addOnCompleteListener(task1 -> {
                                                                if (task1.isSuccessful() && task1.getResult().exists()) {

                                                                    // myPoint keeps the exact stored text; it is later
                                                                    // passed to requestNotSent to put the balance back
                                                                    // unchanged.
                                                                    String myPoint = task1.getResult().getString("taka");
                                                                    double point = Double.parseDouble(myPoint);

                                                                    // Equal values pass: a balance of 60 with a request
                                                                    // of 60 goes on and leaves "0.0", while a balance of
                                                                    // 50 with a request of 60 shows the dialog.
                                                                    if (point < amount_double) {

                                                                        // This pattern keeps three decimals, against two in
                                                                        // onStart, so the dialog title can show a finer
                                                                        // figure than the main display; 7.129 stays 7.129.
                                                                        DecimalFormat numberFormat = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US));
                                                                        String point_format = numberFormat.format(point);
                                                                        double point_main = Double.parseDouble(point_format);

                                                                        progressBar.setVisibility(View.GONE);

                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                                        builder.setTitle("You have taka : " + point_main)
                                                                                .setMessage("But, you try for " + amount_double + " taka .\n" + "You haven't " + amount_double + " taka for withdrawal")
                                                                                .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss());
                                                                        AlertDialog dialog = builder.create();
                                                                        dialog.show();

                                                                    } else {

                                                                        // String.valueOf on the difference gives text such
                                                                        // as "80.0" for 100 minus 20, and floating-point
                                                                        // remainders can appear: 0.3 minus 0.1 gives
                                                                        // "0.19999999999999998". onStart's formatting trims
                                                                        // such values for display.
                                                                        Map<String, String> map = new HashMap<>();
                                                                        map.put("taka", String.valueOf(point - amount_double));


                                                                        // set replaces the whole tk document with the single
                                                                        // taka field. It runs before the request is saved,
                                                                        // which is why a failed request write calls
                                                                        // requestNotSent to restore the balance.
                                                                        firebaseFirestore.collection("tk").document(uid).set(map)
                                                                                .addOnCompleteListener(task4 -> {
                                                                                    // Only a successful balance write goes on to save
                                                                                    // the request; after a failed one no message appears
                                                                                    // and the progress bar stays shown.
                                                                                    if (task4.isSuccessful()) {

                                                                                        // For position 1 the saved request keeps the amount
                                                                                        // exactly as typed, while positions 2 to 5 save 6
                                                                                        // less.
                                                                                        Map<String, String> map3 = new HashMap<>();
                                                                                        map3.put("method", text);
                                                                                        map3.put("date", getDateTime());
                                                                                        map3.put("amount", amount);
                                                                                        // checkWithdraw reads the number back under this
                                                                                        // exact key "nubmer", so both places must change
                                                                                        // together.
                                                                                        map3.put("nubmer", number);
                                                                                        map3.put("uid", uid);


                                                                                        // One document per user: set replaces any earlier
                                                                                        // request in Withdrawal_tk/{uid} with this one.
                                                                                        firebaseFirestore.collection("Withdrawal_tk").document(uid).set(map3)
                                                                                                .addOnCompleteListener(task3 -> {
                                                                                                    if (task3.isSuccessful()) {
                                                                                                        // Running onStart again reloads the displayed
                                                                                                        // balance and the pending-request panel from
                                                                                                        // Firestore.
                                                                                                        onStart();
                                                                                                        progressBar.setVisibility(View.GONE);
                                                                                                        Toast.makeText(PayoutActivity.this, "Your request has been accepted", Toast.LENGTH_SHORT).show();

                                                                                                        // hideSoftInputFromWindow needs a window token; when
                                                                                                        // nothing has focus, a new unattached View is used
                                                                                                        // instead, and its token is null.
                                                                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                                                                        View view2 = PayoutActivity.this.getCurrentFocus();
                                                                                                        if (view2 == null)
                                                                                                            view2 = new View(PayoutActivity.this);
                                                                                                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);


                                                                                                        // The daily marker is written after every saved
                                                                                                        // request, even when oneTime is not "yes", so
                                                                                                        // turning the check on later also counts payouts
                                                                                                        // already made that day.
                                                                                                        countWithdrawal();
                                                                                                    } else {
                                                                                                        // Reached when the request write fails after the
                                                                                                        // balance has already been lowered.
                                                                                                        requestNotSent(myPoint);
                                                                                                    }
                                                                                                });
                                                                                    }
                                                                                });

                                                                    }
                                                                } else {
                                                                    // Reached when the balance read fails or tk/{uid}
                                                                    // does not exist; nothing has been written at this
                                                                    // point.
                                                                    balanceUnread();
                                                                }

                                                            });


                                                }

                                            }

                                        });
                            } else {
                                // oneTime holds something other than "yes": the same balance
                                // check, deduction and request write run, without the daily marker
                                // lookup.
                                firebaseFirestore.collection("tk").document(uid).get()
                                        .addOnCompleteListener(task1 -> {
                                            if (task1.isSuccessful() && task1.getResult().exists()) {

                                                String myPoint = task1.getResult().getString("taka");
                                                double point = Double.parseDouble(myPoint);

                                                if (point < amount_double) {

                                                    DecimalFormat numberFormat = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US));
                                                    String point_format = numberFormat.format(point);
                                                    double point_main = Double.parseDouble(point_format);

                                                    progressBar.setVisibility(View.GONE);


                                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                    builder.setTitle("You have taka  : " + point_main)
                                                            .setMessage("But, you try for  " + amount_double + " taka .\n" + "You haven't  " + amount_double + " taka for withdrawal")
                                                            .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss());
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();

                                                } else {

                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("taka", String.valueOf(point - amount_double));


                                                    firebaseFirestore.collection("tk").document(uid).set(map)
                                                            .addOnCompleteListener(task4 -> {
                                                                if (task4.isSuccessful()) {

                                                                    Map<String, String> map3 = new HashMap<>();
                                                                    map3.put("method", text);
                                                                    map3.put("date", getDateTime());
                                                                    map3.put("amount", amount);
                                                                    map3.put("nubmer", number);
                                                                    map3.put("uid", uid);


                                                                    firebaseFirestore.collection("Withdrawal_tk").document(uid).set(map3)
                                                                            .addOnCompleteListener(task3 -> {
                                                                                if (task3.isSuccessful()) {
                                                                                    // As on the other paths, a saved request refreshes
                                                                                    // the views, hides the keyboard and records today's
                                                                                    // marker.
                                                                                    onStart();
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                    Toast.makeText(PayoutActivity.this, "Your request has been accepted", Toast.LENGTH_SHORT).show();


                                                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                                                    View view2 = PayoutActivity.this.getCurrentFocus();
                                                                                    if (view2 == null)
                                                                                        view2 = new View(PayoutActivity.this);
                                                                                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);


                                                                                    countWithdrawal();
                                                                                } else {
                                                                                    // The balance read into myPoint before the deduction
                                                                                    // is written back.
                                                                                    requestNotSent(myPoint);
                                                                                }
                                                                            });
                                                                }
                                                            });

                                                }
                                            } else {
                                                // Nothing has been written yet, so only the screen
                                                // needs resetting.
                                                balanceUnread();
                                            }

                                        });
                            }
                        }
                    }
                });
                break;


            // Positions 2 to 5 share one handler; text, the chosen label, is what tells the
            // methods apart in messages and in the saved request.
            case 2:
            case 3:
            case 4:
            case 5:
                inputNumber.setText(null);
                inputNumber.setHint(text + " enter number");
                inputAmount.setText(null);
                // Reads other at selection time, in the same way as the position 1 hint.
                inputAmount.setHint("Minimum " + this.other + " taka");
                submit.setOnClickListener(view1 -> {

                    String amount = inputAmount.getText().toString();
                    String number = inputNumber.getText().toString();


                    if (TextUtils.isEmpty(amount)) {
                        Toast.makeText(PayoutActivity.this, "How much withdraw for " + text + " write amount here", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(number)) {
                        Toast.makeText(PayoutActivity.this, "Enter the " + text + " number to take the Taka", Toast.LENGTH_SHORT).show();
                    } else if (other == null || other_max == null || oneTime == null) {
                        Toast.makeText(PayoutActivity.this, "The withdrawal limits have not loaded, please try again", Toast.LENGTH_SHORT).show();
                    } else {

                        progressBar.setVisibility(View.VISIBLE);

                        double amount_double = Double.parseDouble(amount);
                        double limit = Double.parseDouble(other);
                        double limit_max = Double.parseDouble(other_max);

                        // The bounds are inclusive here as well: with other "50" and other_max
                        // "500", 50 and 500 pass, while 49 is refused.
                        if (amount_double < limit) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PayoutActivity.this, "You can't withdraw less than " + other + " taka for " + text, Toast.LENGTH_SHORT).show();
                        } else if (amount_double > limit_max) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PayoutActivity.this, "You can't withdraw more than " + other_max + " taka for " + text, Toast.LENGTH_SHORT).show();
                        } else {

                            // The same daily marker lookup as for position 1.
                            if (oneTime.equals("yes")) {
                                firebaseFirestore.collection("count").document(uid).collection(getDate()).document("des").get()
                                        .addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {

                                                // Unlike position 1, the bar is hidden as soon as
                                                // the marker read succeeds, so the balance read and
                                                // the writes that follow run with it already hidden.
                                                progressBar.setVisibility(View.GONE);
                                                if (task.getResult().exists()) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                    builder.setTitle("Your withdrawal taka limit is over today")
                                                            .setMessage("You can't withdraw money today. Please try again tomorrow. Please keep working. We pay 100%.")
                                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            });
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                } else {

                                                    // A fresh read of the stored balance, as for
                                                    // position 1.
                                                    firebaseFirestore.collection("tk").document(uid).get()
                                                            .addOnCompleteListener(task12 -> {
                                                                if (task12.isSuccessful() && task12.getResult().exists()) {

                                                                    String myPoint = task12.getResult().getString("taka");
                                                                    double point = Double.parseDouble(myPoint);

                                                                    if (point < amount_double) {

                                                                        DecimalFormat numberFormat = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US));
                                                                        String point_format = numberFormat.format(point);
                                                                        double point_main = Double.parseDouble(point_format);

                                                                        progressBar.setVisibility(View.GONE);


                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                                        builder.setTitle("You have taka : " + point_main)
                                                                                .setMessage("But, you try for " + amount_double + " taka .\n" + "You haven't " + amount_double + " taka for withdrawal")
                                                                                .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss());
                                                                        AlertDialog dialog = builder.create();
                                                                        dialog.show();

                                                                    } else {

                                                                        Map<String, String> map = new HashMap<>();
                                                                        // The balance loses the full typed amount. For a
                                                                        // typed "100" the balance drops by 100 and the
                                                                        // request stores "94"; new BigDecimal keeps the
                                                                        // typed scale, so "100.50" is stored as "94.50".
                                                                        map.put("taka", String.valueOf(point - amount_double));
                                                                        // the recorded payout is 6 taka less than the deducted amount
                                                                        BigDecimal final_amount = new BigDecimal(amount).subtract(BigDecimal.valueOf(6));


                                                                        firebaseFirestore.collection("tk").document(uid).set(map)
                                                                                .addOnCompleteListener(task1 -> {
                                                                                    if (task1.isSuccessful()) {

                                                                                        Map<String, String> map3 = new HashMap<>();
                                                                                        map3.put("method", text);
                                                                                        map3.put("date", getDateTime());
                                                                                        // The stored amount is the BigDecimal's text, so
                                                                                        // checkWithdraw later shows the reduced figure.
                                                                                        map3.put("amount", String.valueOf(final_amount));
                                                                                        map3.put("nubmer", number);
                                                                                        map3.put("uid", uid);


                                                                                        // Replaces any earlier request document for this
                                                                                        // user, as for position 1.
                                                                                        firebaseFirestore.collection("Withdrawal_tk").document(uid).set(map3)
                                                                                                .addOnCompleteListener(task13 -> {
                                                                                                    if (task13.isSuccessful()) {
                                                                                                        onStart();
                                                                                                        progressBar.setVisibility(View.GONE);
                                                                                                        Toast.makeText(PayoutActivity.this, "Your request has been accepted", Toast.LENGTH_SHORT).show();

                                                                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                                                                        View view2 = PayoutActivity.this.getCurrentFocus();
                                                                                                        if (view2 == null)
                                                                                                            view2 = new View(PayoutActivity.this);
                                                                                                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);


                                                                                                        // The marker is written for these methods too,
                                                                                                        // whether or not the daily check ran.
                                                                                                        countWithdrawal();
                                                                                                    } else {
                                                                                                        // Puts back the balance text read before the
                                                                                                        // deduction.
                                                                                                        requestNotSent(myPoint);
                                                                                                    }
                                                                                                });
                                                                                    }
                                                                                });

                                                                    }
                                                                } else {
                                                                    // The balance read failed or the document is
                                                                    // missing, before any write.
                                                                    balanceUnread();
                                                                }

                                                            });
                                                }
                                            }
                                        });
                            } else {
                                // No daily check: the balance is read straight away, with the
                                // progress bar still shown from the limit checks.
                                firebaseFirestore.collection("tk").document(uid).get()
                                        .addOnCompleteListener(task -> {
                                            if (task.isSuccessful() && task.getResult().exists()) {

                                                String myPoint = task.getResult().getString("taka");
                                                double point = Double.parseDouble(myPoint);

                                                // Equal balance and amount pass, in the same way as
                                                // for position 1.
                                                if (point < amount_double) {

                                                    DecimalFormat numberFormat = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US));
                                                    String point_format = numberFormat.format(point);
                                                    double point_main = Double.parseDouble(point_format);


                                                    progressBar.setVisibility(View.GONE);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                    builder.setTitle("You have taka : " + point_main)
                                                            .setMessage("But, you try for " + amount_double + " taka .\n" + "You haven't " + amount_double + " taka for withdrawal")
                                                            .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss());
                                                    AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                } else {

                                                    Map<String, String> map = new HashMap<>();
                                                    // The same split as on the daily-check path: the
                                                    // balance drops by the full amount, and the request
                                                    // records the amount less 6, so a typed "50" stores
                                                    // "44".
                                                    map.put("taka", String.valueOf(point - amount_double));
                                                    // the recorded payout is 6 taka less than the deducted amount
                                                    BigDecimal final_amount = new BigDecimal(amount).subtract(BigDecimal.valueOf(6));


                                                    firebaseFirestore.collection("tk").document(uid).set(map)
                                                            .addOnCompleteListener(task1 -> {
                                                                if (task1.isSuccessful()) {

                                                                    Map<String, String> map3 = new HashMap<>();
                                                                    map3.put("method", text);
                                                                    map3.put("date", getDateTime());
                                                                    map3.put("amount", String.valueOf(final_amount));
                                                                    map3.put("nubmer", number);
                                                                    map3.put("uid", uid);


                                                                    // The request is saved only after the lowered
                                                                    // balance has been written.
                                                                    firebaseFirestore.collection("Withdrawal_tk").document(uid).set(map3)
                                                                            .addOnCompleteListener(task13 -> {
                                                                                if (task13.isSuccessful()) {
                                                                                    onStart();
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                    Toast.makeText(PayoutActivity.this, "Your request has been accepted", Toast.LENGTH_SHORT).show();


                                                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                                                    View view2 = PayoutActivity.this.getCurrentFocus();
                                                                                    if (view2 == null)
                                                                                        view2 = new View(PayoutActivity.this);
                                                                                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);

                                                                                    // Records today's marker for any later daily check.
                                                                                    countWithdrawal();


                                                                                } else {
                                                                                    // The request write failed after the deduction, so
                                                                                    // the earlier balance is restored.
                                                                                    requestNotSent(myPoint);
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }

                                            } else {
                                                // Nothing has been deducted, so only the progress
                                                // bar and a message are handled.
                                                balanceUnread();
                                            }

                                        });
                            }
                        }
                    }
                });
                break;
        }
    }


    /**
     * Left empty, so the submit listener from the last selection stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Writes today's marker that the oneTime check looks for; count is always "1", and each call
     * replaces the document. The outcome is only logged, so if the write fails, no marker exists
     * for the daily check to find.
     */
    private void countWithdrawal() {
        Map<String, String> map = new HashMap<>();
        map.put("count", "1");
        map.put("time", getDateTime());
        firebaseFirestore.collection("count").document(uid).collection(getDate()).document("des").set(map)
                .addOnCompleteListener(task -> Log.d("Count", "countWithdrawal: done"));

    }

    // the balance was lowered but the request was not saved: the balance goes back as it was read
    private void requestNotSent(String takaBefore) {
        // set replaces the whole document with the saved string, and its result is not checked.
        firebaseFirestore.collection("tk").document(uid).set(Collections.singletonMap("taka", takaBefore));
        progressBar.setVisibility(View.GONE);
        Toast.makeText(PayoutActivity.this, "Your request could not be sent, please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when the balance could not be read before any write, so only the screen needs
     * resetting.
     */
    private void balanceUnread() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(PayoutActivity.this, "Your balance could not be read, please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the device clock with the default time zone and locale; HH gives 24-hour time. The
     * result is stored in requests and markers for display, not used as a key.
     */
    private String getDateTime() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDate.format(new Date());
    }

    /**
     * A day key in the device's time zone, used as a subcollection id under count/{uid}; dots
     * instead of slashes keep it a single path segment, since a slash would split the path.
     */
    private String getDate() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDate.format(new Date());
    }


    /**
     * Shows this user's saved request if one exists; when the document is absent or the read
     * fails, track and showPending keep their current visibility.
     */
    private void checkWithdraw() {
        firebaseFirestore.collection("Withdrawal_tk").document(uid).get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().exists()) {

                        track.setVisibility(View.GONE);
                        showPending.setVisibility(View.VISIBLE);

                        // Reads the same keys the submit handlers write, including "nubmer";
                        // amount is the stored text, which positions 2 to 5 have already reduced
                        // by 6.
                        String amount = task.getResult().getString("amount");
                        String method = task.getResult().getString("method");
                        String number = task.getResult().getString("nubmer");

                        showAmount.setText("Taka :" + amount);
                        showNumber.setText("Number : " + number);
                        showMethod.setText(method);

                    }
                });
    }
}
