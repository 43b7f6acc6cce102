/*
 * Binds each CustomTabModel from a Firebase query to a row that shows its name and image, and
 * routes a tap on that row either to an in-app screen or to the item's URL.
 * FirebaseRecyclerAdapter supplies the models and their positions. onCreateViewHolder inflates a
 * row, and MyViewHolder caches its three views once. onBindViewHolder then fills those views and
 * attaches the click listener. Which screen opens depends only on the exact name string of the
 * model.
 */
package com.alnovel.alnovel.Adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.alnovel.alnovel.CustomTabActivity;
import com.alnovel.alnovel.Model.CustomTabModel;
import com.alnovel.alnovel.PayoutActivity;
import com.alnovel.alnovel.R;
import com.alnovel.alnovel.Work.AdsActivity;
import com.alnovel.alnovel.Work.MathActivity;
import com.alnovel.alnovel.Work.WebActivity;

public class CustomTabAdapter extends FirebaseRecyclerAdapter<CustomTabModel, CustomTabAdapter.MyViewHolder> {
    /**
     * The options carry the query that the parent adapter watches, and the parent keeps the rows
     * in step with it.
     */
    public CustomTabAdapter(@NonNull FirebaseRecyclerOptions<CustomTabModel> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull CustomTabModel model) {
        holder.title.setText(model.getName());
        // Glide loads the image URL asynchronously into the recycled image view, replacing any
        // earlier request made on that same view.
        Glide.with(holder.tabLayoutImg).load(model.getImg()).into(holder.tabLayoutImg);
        // Known task names open their own screens; any other tab opens its URL in a custom tab
        holder.customTabUrl.setOnClickListener(view -> {
            // Names are compared with equals, so case and spacing matter: "payout" and "Payout"
            // both match, but "PAYOUT" falls through to the URL branch. Each group also accepts
            // one escaped non-Latin name.
            if (model.getName().equals("payout") || model.getName().equals("Payout") || model.getName().equals("Withdrawal") || model.getName().equals("\u099f\u09be\u0995\u09be \u09a4\u09c1\u09b2\u09c1\u09a8")){
                Intent intent = new Intent(view.getContext(), PayoutActivity.class);
                view.getContext().startActivity(intent);
            }else if (model.getName().equals("Ads") || model.getName().equals("Video ads") || model.getName().equals("\u09ad\u09bf\u09a1\u09bf\u0993 \u09a6\u09c7\u0996\u09c7 \u099f\u09be\u0995\u09be")){
                Intent intent = new Intent(view.getContext(), AdsActivity.class);
                view.getContext().startActivity(intent);
            }else if (model.getName().equals("Math solution") || model.getName().equals("Math") || model.getName().equals("\u0997\u09a3\u09bf\u09a4 \u0995\u09b0\u09c7 \u099f\u09be\u0995\u09be")){
                Intent intent = new Intent(view.getContext(), MathActivity.class);
                view.getContext().startActivity(intent);
            }else if (model.getName().equals("Web") || model.getName().equals("Web browsing") || model.getName().equals("\u0993\u09af\u09bc\u09c7\u09ac \u0995\u09b0\u09c7 \u099f\u09be\u0995\u09be")){
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                view.getContext().startActivity(intent);
            }else if (model.getName().equals("Game") || model.getName().equals("Play game") || model.getName().equals("\u0997\u09c7\u0987\u09ae \u0996\u09c7\u09b2\u09c7 \u099f\u09be\u0995\u09be")){
                // Game names open CustomTabActivity inside the app rather than a browser tab.
                Intent intent = new Intent(view.getContext(), CustomTabActivity.class);
                view.getContext().startActivity(intent);
            }else {
                // This is the fallback for any name not listed above. A default custom tab is
                // built and pointed at the model's URL string.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(view.getContext(), Uri.parse(model.getUrl()));
            }

        });
    }

    // Inflates one tab row (custom_tab_layout)
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_tab_layout, parent, false);
        return new MyViewHolder(view);
    }
    // Holds the views of one tab row
    static public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView tabLayoutImg;
        private TextView title;
        private LinearLayout customTabUrl;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder rather than on every bind.
            tabLayoutImg = itemView.findViewById(R.id.tabLayoutImg);
            title = itemView.findViewById(R.id.tabLayoutName);
            customTabUrl = itemView.findViewById(R.id.customTabUrl);
        }
    }
}
