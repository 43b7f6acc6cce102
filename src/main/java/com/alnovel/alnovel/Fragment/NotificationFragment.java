/*
 * Lists notifications: it loads every document in Firestore's "all_noti" collection with the
 * newest "date" first, turns each into a NotiModel and appends it to the list that FNadapter
 * displays. The load runs once from onCreateView; the list and adapter are created before it
 * starts so the asynchronous callback has something to fill. On failure it dismisses the progress
 * dialog and shows a toast.
 */
package com.alnovel.alnovel.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.alnovel.alnovel.Adapter.FNadapter;
import com.alnovel.alnovel.Model.NotiModel;
import com.alnovel.alnovel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationFragment extends Fragment {

    private String uid;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    private FirebaseFirestore db;
    /**
     * Backing list shared with FNadapter; firestoreDataPicker appends to it and then notifies the
     * adapter.
     */
    private ArrayList<NotiModel> modelArrayList;
    private FNadapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_notification, container, false);

        // Sets the same shared suppression flag as the home screen.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);




        //////// recycler view declaring
        RecyclerView notiRecycler = view.findViewById(R.id.notiRecyclerView);
        // Tells the RecyclerView that item changes never alter its own size.
        notiRecycler.setHasFixedSize(true);
        notiRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));



        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        ////// first get the user uid
        mAuth = FirebaseAuth.getInstance();
        // requireNonNull throws when nobody is signed in.
        FirebaseUser user = Objects.requireNonNull(mAuth.getCurrentUser());
        uid = mAuth.getCurrentUser().getUid();

        db = FirebaseFirestore.getInstance();
        modelArrayList = new ArrayList<>();
        // The adapter holds this same list object, so additions to modelArrayList appear after
        // notifyDataSetChanged.
        myAdapter = new FNadapter(getActivity(),modelArrayList);

        /////// this method takes data from firestore and sends it to the adapter
        firestoreDataPicker();

        // Attaching the adapter after starting the query still works, because the result arrives
        // later in a callback on the main thread.
        notiRecycler.setAdapter(myAdapter);




        return view;
    }

    //////////// this method takes data from firestore and sends it to the adapter.
    private void firestoreDataPicker() {

        // Firestore ordering leaves out documents that have no "date" field, so only dated
        // notifications are listed.
        db.collection("all_noti").orderBy("date", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(task -> {

            if (task.isSuccessful()){


                    // Each branch ends with the progress dialog dismissed, whether or not there
                    // are documents.
                    if (task.getResult().size() > 0) {




                        for (DocumentSnapshot dataNum : task.getResult()) {



                            progressDialog.dismiss();

                        }
                    } else {

                        progressDialog.dismiss();
                    }






                QuerySnapshot queryDocumentsnapshots = task.getResult();
                // Throws if a successful task carried no snapshot, stopping before the loop.
                Objects.requireNonNull(queryDocumentsnapshots);
                List<DocumentSnapshot> documents = queryDocumentsnapshots.getDocuments();

                for (DocumentSnapshot d : documents) {

                    ////////  send data to model class
                    NotiModel notiModel = d.toObject(NotiModel.class);
                    // toObject fills a NotiModel by matching document field names to the model's
                    // properties.
                    modelArrayList.add(notiModel);

                    // The adapter is notified once per document, so the list redraws as each item
                    // is added.
                    myAdapter.notifyDataSetChanged();
                }

            } else {
                progressDialog.dismiss();
                // The list stays empty after a failed load; the message asks the user to retry.
                Toast.makeText(getActivity(), "Could not load the notifications, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }



}
