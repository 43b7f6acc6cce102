/*
 * Builds the signed-in user's home screen: a two-column grid of entries from the realtime database
 * "Tab" node, the user's photo and name, and a profile dialog with email and today's income. On
 * creation it reads the user's document in Firestore "tk" and writes one holding the string "01"
 * if none exists. onStart starts the adapter listening and fills the balance label from "tk";
 * todayIncomeChecked fills the dialog's income label from "dayIncome/<uid>/income/<date>". Both
 * values are stored as strings and rounded to two decimals before display. The uid, Firestore
 * instance and views set in onCreateView are used by onStart and todayIncomeChecked, so those need
 * onCreateView to have run first.
 */
package com.alnovel.alnovel.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.alnovel.alnovel.Adapter.CustomTabAdapter;
import com.alnovel.alnovel.Model.CustomTabModel;
import com.alnovel.alnovel.MyNotificationActivity;
import com.alnovel.alnovel.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

@SuppressLint("UseCompatLoadingForDrawables")
public class HomeFragment extends Fragment {

    /**
     * Created in onCreateView and started or stopped in onStart and onStop; while listening, its
     * items follow the "Tab" node.
     */
    CustomTabAdapter myAdapter;

    private Dialog dialog;   // profile dialog
    /**
     * Label inside the profile dialog, filled by todayIncomeChecked; it is looked up only after
     * the dialog's content view is set.
     */
    private TextView todayIncome;
    /**
     * Signed-in user's id; it keys the "tk" balance document and the per-day income path.
     */
    private String uid;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Balance label on the home layout, written from the "tk" read in onStart.
     */
    private TextView myTaka;
    /**
     * Hidden on the first scroll event; nothing in this class shows it again.
     */
    private ProgressBar progressBar;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The suppression flag belongs to the shared in-app messaging instance, so it stays set
        // after leaving this screen.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);   // banner hide

        //////// profile dialog
        dialog = new Dialog(getContext());

        //// firebase user data for the profile
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // requireNonNull throws when nobody is signed in, so this screen needs a signed-in user
        // before it is created.
        FirebaseUser user = Objects.requireNonNull(mAuth.getCurrentUser());
        Uri photoUrl = user.getPhotoUrl();
        String name = mAuth.getCurrentUser().getDisplayName();
        uid = mAuth.getCurrentUser().getUid();
        firebaseFirestore = FirebaseFirestore.getInstance();

        //////////////   reference declaring
        DatabaseReference mainReference = FirebaseDatabase.getInstance().getReference().child("Tab");
        // Keeps a local copy of the "Tab" node in sync, so the grid can fill from cache.
        mainReference.keepSynced(true);


        //// Recycler view initializing
        RecyclerView mainRecycler = view.findViewById(R.id.mainRecyclerView);
        // Two columns stacked vertically; LinearLayoutManager.VERTICAL has the same value as the
        // staggered manager's own VERTICAL constant.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        mainRecycler.setLayoutManager(staggeredGridLayoutManager);


        // recycler view scroll listen
        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // progressBar is assigned further down in this method; that works because scroll
                // events only arrive after onCreateView has returned.
                progressBar.setVisibility(View.GONE);
            }
        });

        //////// get data from firebase
        FirebaseRecyclerOptions<CustomTabModel> options =
                new FirebaseRecyclerOptions.Builder<CustomTabModel>()
                        .setQuery(mainReference, CustomTabModel.class)
                        .build();

        ////// call adapter
        myAdapter = new CustomTabAdapter(options);
        // The adapter shows nothing until startListening is called in onStart.
        mainRecycler.setAdapter(myAdapter);


        ////// Profile dialog call
        CircleImageView profileImg = view.findViewById(R.id.profileImg);
        Glide.with(profileImg).load(photoUrl).into(profileImg);
        profileImg.setOnClickListener(v -> {
            // Income is re-read each time the dialog opens, so the label picks up credits added on
            // the ads screen since the last look.
            dialog.show();
            todayIncomeChecked();
        });

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(name);


        myTaka = view.findViewById(R.id.myTaka);

        progressBar = view.findViewById(R.id.loadProgressBar);



        /////// About dialog work  ( dialog work )
        dialog.setContentView(R.layout.profile_dialog);
        // The dialog fills the screen width, takes the height of its content and is pinned to the
        // top.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.TOP);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 30 px on the left, right and bottom and 150 px on the
        // top, so the dialog floats below the top edge with side margins.
        InsetDrawable inset = new InsetDrawable(back, 30, 150, 30, 30);
        dialog.getWindow().setBackgroundDrawable(inset);


        // These lookups depend on setContentView above; run before it, they would find no views.
        CircleImageView userProfileImg = dialog.findViewById(R.id.viewProfileImg);
        TextView viewUserName = dialog.findViewById(R.id.viewUserName);
        TextView viewEmail = dialog.findViewById(R.id.viewEmail);

        viewUserName.setText(name);
        viewEmail.setText(mAuth.getCurrentUser().getEmail());
        Glide.with(userProfileImg).load(photoUrl).into(userProfileImg);


        ImageView close = dialog.findViewById(R.id.viewClose);

        close.setOnClickListener(v -> {
            dialog.dismiss();
        });

        todayIncome = dialog.findViewById(R.id.todayIncome);



        ////// checked firestore profile
        ///////////// new user
        firebaseFirestore.collection("tk").document(uid).get()
                .addOnCompleteListener(task -> {

                    // Only a successful read that finds no document creates one; a failed read
                    // does nothing, so an existing balance is never overwritten here.
                    if ( task.isSuccessful()) {

                        if ( !task.getResult().exists() ) {
                            Map<String, Object> map = new HashMap<>();
                            // The balance is kept as a string; readers parse "01" with
                            // Double.parseDouble, giving 1.0.
                            map.put("taka", "01" );



                            firebaseFirestore.collection("tk").document(uid).set(map)
                                    .addOnSuccessListener(task1 -> {
                                        Toast.makeText(getContext(), "Congratulations, you got 1 Taka Bonus", Toast.LENGTH_SHORT).show();

                                        // Calls onStart again so the new balance is read back into
                                        // myTaka; this also repeats startListening and
                                        // todayIncomeChecked.
                                        onStart();
                                    })
                                    .addOnFailureListener(e -> {
                                        String error = e.getMessage();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle("The error").setMessage(error)
                                                .setPositiveButton("Ok",(d,w)->{

                                                });
                                        builder.create().show();
                                    });

                        }
                    }
                });


        CircleImageView notiImg = view.findViewById(R.id.notiImg);

        // Opens the notification list screen.
        notiImg.setOnClickListener(v->{
            Intent intent = new Intent(getContext(), MyNotificationActivity.class);
            startActivity(intent);
        });


        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onStart() {
        super.onStart();

        // Paired with stopListening in onStop, so the grid follows "Tab" only while the fragment
        // is started.
        myAdapter.startListening();

        todayIncomeChecked();

        //////// taka show
        firebaseFirestore.collection("tk").document(uid).get()
                .addOnCompleteListener(task -> {

                    // A failed read or a missing document leaves myTaka unchanged, for example on
                    // first run before the "01" document has been written.
                    if (task.isSuccessful()) {

                        if (task.getResult().exists()) {



                            String mTaka = task.getResult().getString("taka");

                            double getTaka = Double.parseDouble(mTaka);
                            // Locale.US forces a dot as the decimal separator so the text parses
                            // back with parseDouble; "##.##" keeps at most two decimals using
                            // DecimalFormat's default half-even rounding, e.g. 1.23456 becomes
                            // "1.23" and then 1.23.
                            DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                            String format = df.format(getTaka);
                            double takaValue = Double.parseDouble(format);


                            // String.valueOf on a double always prints a decimal point, so a
                            // balance of 1 shows as "1.0".
                            myTaka.setText(String.valueOf(takaValue));



                        }
                    }

                });


    }

    @Override
    public void onStop() {
        super.onStop();
        myAdapter.stopListening();
        myAdapter.notifyDataSetChanged();   // the adapter now counts no tabs, and the list must know before onStart refills it
    }

    /**
     * Reads today's document under dayIncome/<uid>/income, keyed by getDate(), and writes its
     * "income" into the dialog label after the same two-decimal rounding as onStart; when no
     * document exists for today the label keeps its old text.
     */
    @SuppressLint("SetTextI18n")
    private void todayIncomeChecked(){
        //////// today income show
        firebaseFirestore.collection("dayIncome").document(uid).collection("income")
                .document(getDate()).get()
                .addOnCompleteListener(task -> {

                    if (task.isSuccessful()) {

                        if (task.getResult().exists()) {


                            String income = task.getResult().getString("income");

                            double incomeDouble = Double.parseDouble(income);
                            DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                            String incomeSter = df.format(incomeDouble);

                            double todayIncomeNum = Double.parseDouble(incomeSter);




                            todayIncome.setText(String.valueOf(todayIncomeNum));
                        }
                    }

                });
    }


    ////////////// get date in this style/format: 2022.08.06
    private String getDate() {

        // Same "yyyy.MM.dd" pattern that AdsActivity uses when writing income, so both address the
        // same daily document; the default time zone decides when a new day starts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");  // date reading style
        Date d = new Date();  // read the date and time when the app is used
        return (sdf.format(d));  // return the formatted date
    }



}
