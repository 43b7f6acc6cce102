/*
 * Shows NotiModel items as rows of title and description, backed by an ArrayList that the caller
 * passes in. The adapter reads that list on every bind and count, so a caller that changes it must
 * notify the adapter for the rows to update. Construction requires a signed-in Firebase user.
 */
package com.alnovel.alnovel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.alnovel.alnovel.Model.NotiModel;
import com.alnovel.alnovel.R;

import java.util.ArrayList;
import java.util.Objects;

public class FNadapter extends RecyclerView.Adapter<FNadapter.MyViewHolder> {

    Context context;
    ArrayList<NotiModel> modelArrayList;
    FirebaseAuth mAuth;
    String uid;
    public FNadapter(Context context, ArrayList<NotiModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        mAuth = FirebaseAuth.getInstance();
        // requireNonNull makes construction throw NullPointerException at once when no user is
        // signed in.
        FirebaseUser user = Objects.requireNonNull(mAuth.getCurrentUser());
        uid = user.getUid();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the stored context, and attachToRoot is false so RecyclerView
        // adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.all_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position always lies in the range 0 to size-1, because getItemCount reports the list
        // size.
        NotiModel model = modelArrayList.get(position);
        holder.title.setText(model.getTitle());
        holder.des.setText(model.getDes());
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    static public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, des;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notiTitle2);
            des = itemView.findViewById(R.id.notiDes2);

        }
    }
}
