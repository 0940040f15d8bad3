/*
 * Lists saved custom messages in a RecyclerView, showing each one's title. Each row has three tap
 * targets. The row itself posts the whole item, delete posts its number, and edit posts its
 * number, title and description, all as MessageRss events on the default EventBus. Nothing here
 * changes the list; the subscriber does that.
 */
package com.elviro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.activity.MessageRss;
import com.elviro.model.MessageRssItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CustomMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; getItemCount and each bind read it directly.
     */
    private List<MessageRssItem> rssItems;
    private Context context;

    public CustomMessagesAdapter(Context context, List<MessageRssItem> rssItems) {
        this.rssItems = rssItems;
        this.context = context;

    }


    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RelativeLayout mainLayout;
        /**
         * These are private, yet the adapter sets their listeners, since Java lets an outer class
         * reach an inner class's private fields.
         */
        private RelativeLayout editLayout;
        private RelativeLayout deleteLayout;
        public ViewHolderData(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.layout_edit);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.layout_delete);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_custom_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ViewHolderData.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return rssItems.size();
    }

    private void setupDataView(final ViewHolderData viewHolderData, final int position) {
        // Read once at bind time; all three listeners capture this item, not the position.
        final MessageRssItem rssItem = rssItems.get(position);

        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            viewHolderData.titleText.setText("" + rssItem.title);
        } else {
            viewHolderData.titleText.setText("");
        }

        viewHolderData.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                EventBus.getDefault().post(new MessageRss.CustomMessageEvent(rssItem));
			}
		});
        viewHolderData.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the item's num is sent, so the subscriber must identify the message by it.
                EventBus.getDefault().post(new MessageRss.DeleteMessage(rssItem.num));
            }
        });
        viewHolderData.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current title and description along with num, so the subscriber
                // receives the values to edit.
                EventBus.getDefault().post(new MessageRss.EditMessage(rssItem.num, rssItem.title, rssItem.description));
            }
        });
    }
}
