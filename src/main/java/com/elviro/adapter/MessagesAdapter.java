/*
 * Binds message items to RecyclerView rows, each showing a title, a status image and a click
 * target. The status image depends on whether the item matches an entry in the second list passed
 * to the constructor, compared by num, language and contactID. Clicking a row posts a
 * MessageRss.MessageEvent carrying the item on the default EventBus, and the row itself performs
 * no other action. Both lists are held by reference, so changes made to them elsewhere show after
 * the next bind.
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

import com.elviro.R;
import com.elviro.activity.MessageRss;
import com.elviro.model.MessageRssItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageRssItem> rssItems;
    private Context context;
    /**
     * Items compared against in checkIfMessageIsAlreadySent; a match picks the new_messages
     * drawable for the row.
     */
    private List<MessageRssItem> alreadyThere;

    public MessagesAdapter(Context c, List<MessageRssItem> items, List<MessageRssItem> previous) {
        rssItems = items;
        context = c;
        alreadyThere = previous;
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RelativeLayout mainLayout;
        public ImageView messageStatus;

        public ViewHolderData(View view) {
            super(view);
            titleText = view.findViewById(R.id.text_title);
            mainLayout = view.findViewById(R.id.layout_main);
            messageStatus = view.findViewById(R.id.message_status_image);


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_message, parent, false);
        return new ViewHolderData(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return rssItems.size();
    }

    /**
     * Rebinds every view of the holder, including a fresh click listener that captures this item,
     * so a recycled row carries nothing from its previous item.
     */
    private void setupDataView(ViewHolderData viewHolder, final int pos) {
        final MessageRssItem rssItem = rssItems.get(pos);

        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            viewHolder.titleText.setText("" + rssItem.title);
        } else {
            viewHolder.titleText.setText("");
        }
        if (checkIfMessageIsAlreadySent(rssItem)) {
            viewHolder.messageStatus.setBackgroundResource(R.drawable.new_messages);
        } else {
            viewHolder.messageStatus.setBackgroundResource(R.drawable.messages_read);
        }
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageRss.MessageEvent(rssItem));
            }
        });

    }

    /**
     * Linear search for an entry whose num, language and contactID all equal the given item's. A
     * null num on the given item returns false without searching. Any exception in the loop, such
     * as a null field on a stored entry, is printed and also yields false.
     */
    private boolean checkIfMessageIsAlreadySent(MessageRssItem thiRssItem) {
        boolean ret = false;
        int lng = alreadyThere.size();
        try {
            if (thiRssItem.num != null) {
                for (int i = 0; i < lng; i++) {
                    if (alreadyThere.get(i).num.equals(thiRssItem.num))
                        if (alreadyThere.get(i).language.equals(thiRssItem.language))
                            if (alreadyThere.get(i).contactID.equals(thiRssItem.contactID))
                                return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
