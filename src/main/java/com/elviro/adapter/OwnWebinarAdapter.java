/*
 * Lists WebinarsItem entries, each row showing a title and an image loaded with Picasso. Tapping a
 * row posts a PresentationsActivity.WebinarSelectEvent on the default EventBus that carries the
 * whole item. onBindViewHolder passes each row to setupDataView. The list is kept by reference, so
 * its current size is the row count.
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
import com.elviro.activity.PresentationsActivity;
import com.elviro.model.WebinarsItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OwnWebinarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WebinarsItem> rssItems;
    private Context context;

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public ImageView image;
        public RelativeLayout webinarLayout;
        public TextView nameText;

        public ViewHolderData(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text_name);
            image = (ImageView) view.findViewById(R.id.image);
            webinarLayout = (RelativeLayout) view.findViewById(R.id.layout_webinar);

        }
    }

    /**
     * The context is used only for Picasso loads, and the list is shared with the caller rather
     * than copied.
     */
    public OwnWebinarAdapter(Context context, List<WebinarsItem> rssItems) {
        this.rssItems = rssItems;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params and leaves attaching
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_webinars, parent, false);

        return new ViewHolderData(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a ViewHolderData for every view type.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return rssItems.size();
    }

    private void setupDataView(final ViewHolderData holder, int position) {


        // The item is captured as final, so the tap handler sends the object bound here without
        // reading the list again.
        final WebinarsItem rssItem = rssItems.get(position);
        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            holder.nameText.setText("" + rssItem.title);
        } else {
            holder.nameText.setText("");
        }

        // The gray circle placeholder fills the image until the download finishes, covering
        // whatever a recycled row showed before.
        Picasso.with(context).load(rssItem.image).placeholder(R.drawable.background_circle_gray).into(holder.image);

        holder.webinarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries only the item, not its position, so the subscriber identifies
                // the webinar from the item itself.
                EventBus.getDefault().post(new PresentationsActivity.WebinarSelectEvent(rssItem));
            }
        });

    }
}
