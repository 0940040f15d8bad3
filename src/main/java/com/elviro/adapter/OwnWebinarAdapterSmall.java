/*
 * Shows a list of WebinarsItem rows, each with a title and an image loaded by Picasso, and posts a
 * GuestAreaHomeWealth.WebinarSelectEvent for the tapped item on the default EventBus. RecyclerView
 * calls onCreateViewHolder to inflate list_webinars_small, and ViewHolderData looks up the row's
 * views once. onBindViewHolder then hands each row to setupDataView, which fills those views from
 * the item at that position and sets the tap listener.
 */
package com.elviro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.activity.GuestAreaHomeWealth;
import com.elviro.model.WebinarsItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OwnWebinarAdapterSmall extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored without copying. getItemCount and setupDataView both read it, so
     * changes the caller makes show on the next bind once RecyclerView is notified.
     */
    private List<WebinarsItem> rssItems;
    private Context context;
    public OwnWebinarAdapterSmall(Context context, List<WebinarsItem> rssItems) {
        this.rssItems = rssItems;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row takes its layout params from it.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_webinars_small, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only builds ViewHolderData and there is a
        // single view type.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return rssItems.size();
    }

    private void setupDataView(ViewHolderData data, final int position) {
        final WebinarsItem rssItem = rssItems.get(position);
        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            data.nameText.setText(rssItem.title + "");
        } else {
            data.nameText.setText("");
        }
        // The gray circle stays visible until the image at rssItem.image has loaded into the row.
        Picasso.with(context).load(rssItem.image).placeholder(R.drawable.background_circle_gray).into(data.image);

        // Each bind replaces the listener left by the row's previous item, so a tap posts the item
        // the row shows now.
        data.webinarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new GuestAreaHomeWealth.WebinarSelectEvent(rssItem));
            }
        });
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView image;
        public RelativeLayout webinarLayout;
        public ViewHolderData(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text_name);
            image = (ImageView) view.findViewById(R.id.image);
            webinarLayout = (RelativeLayout) view.findViewById(R.id.layout_webinar);
        }
    }
}
