/*
 * Lists items as rows with a title and an image in the list_video_view layout. Each bind sets the
 * title, clears and reloads the image through Picasso, and replaces the row's tap listener. That
 * listener posts a ListItems.ItemEvent on the default EventBus with the item's description, its
 * price prefixed with a dollar sign, and the item itself.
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
import com.elviro.activity.ListItems;
import com.elviro.model.Item;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ItemViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, so the caller must notify the adapter after editing it.
     */
    private List<Item> items;
    private Context context;

    public ItemViewAdapter(Context context, List<Item> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every holder passed to onBindViewHolder is a
        // ViewHolderData.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        setupDataView((ViewHolderData) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout;
        public TextView titleText;
        public ImageView videoImage;

        public ViewHolderData(View view) {
            super(view);

            videoImage = (ImageView) view.findViewById(R.id.image_video);
            titleText = (TextView) view.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        }
    }


    private void setupDataView(ViewHolderData holder, final int position) {

        final Item rssItem = items.get(position);

        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            holder.titleText.setText("" + rssItem.title);
        } else {
            holder.titleText.setText("");
        }

        // A recycled row first drops the previous item's image and any load still on its way.
        Picasso.with(context).cancelRequest(holder.videoImage);
        holder.videoImage.setImageDrawable(null);
        // An empty or null featuredImage leaves the cleared view with a white background instead
        // of a picture.
        if (!TextUtils.isEmpty(rssItem.featuredImage)) {
            Picasso.with(context).
                    load(rssItem.featuredImage).
                    placeholder(android.R.color.white).
                    into(holder.videoImage);
        } else {
            holder.videoImage.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price string is prefixed as is, with no parsing or formatting, so "9.99" is
                // sent as "$9.99".
                EventBus.getDefault().post(new ListItems.ItemEvent(rssItem.description, "$" + rssItem.price, rssItem));
            }
        });
    }
}
