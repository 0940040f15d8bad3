/*
 * Lists RSS items as team-leader rows, reusing the list_guest_podcasts row layout with a title and
 * a thumbnail. The thumbnail comes from featuredImage, or, when that field is null, from the image
 * StringUtils.getImage extracts from the description. A tap repeats that choice and posts a
 * GuestTeamLeadersFragment.YoutubePlayerEvent on the default EventBus with the link, mp3 file,
 * title, link URL, image and position. The duration view is hidden on every bind.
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
import com.elviro.fragment.GuestTeamLeadersFragment;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GuestTeamLeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference; changes made by the caller appear only after the adapter is
     * notified.
     */
    private List<ElviRoRssItem> _rssItems;
    private Context _context;

    public GuestTeamLeadersAdapter(Context context, List<ElviRoRssItem> rssItems) {
        _rssItems = rssItems;
        _context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This adapter uses the same row layout as the podcasts list, and its single view type
        // keeps the cast in onBindViewHolder valid.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_guest_podcasts, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        setupDataView((ViewHolderData) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return _rssItems.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public TextView titleText;
        public TextView durationText;
        public RelativeLayout mainLayout;

        public ViewHolderData(View view) {
            super(view);

            thumbImage = (ImageView) view.findViewById(R.id.image_thumb);
            titleText = (TextView) view.findViewById(R.id.text_title);
            durationText = (TextView) view.findViewById(R.id.text_duration);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        }
    }


    private void setupDataView(ViewHolderData holder, final int position) {

        final ElviRoRssItem rssItem = _rssItems.get(position);

        // An empty or null title clears the text, so a recycled row shows no old title.
        if (!TextUtils.isEmpty(rssItem.title)) {
            holder.titleText.setText("" + rssItem.title);
        } else {
            holder.titleText.setText("");
        }

        // A recycled row first drops the previous item's image and any load still on its way.
        Picasso.with(_context).cancelRequest(holder.thumbImage);
        holder.thumbImage.setImageDrawable(null);
        // A null featuredImage falls back to the description, but an empty one does not. For
        // example, featuredImage "" shows the main text color as the background even when the
        // description holds an image.
        if (rssItem.featuredImage == null) {

            String image = StringUtils.getImage(rssItem.description);

            if (!TextUtils.isEmpty(image)) {
                Picasso.with(_context).
                        load(image).
                        placeholder(android.R.color.white).
                        into(holder.thumbImage);
            } else {
                holder.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }

        } else {

            if (!TextUtils.isEmpty(rssItem.featuredImage)) {
                Picasso.with(_context).
                        load(rssItem.featuredImage).
                        placeholder(android.R.color.white).
                        into(holder.thumbImage);
            } else {
                holder.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }

        }

        // These rows never show a duration.
        holder.durationText.setVisibility(View.GONE);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image is chosen at tap time rather than saved from binding. A null
                // featuredImage sends the description's image, and any other value, including "",
                // is sent unchanged.
                String imageUrl = "";

                if (rssItem.featuredImage == null) {
                    imageUrl = StringUtils.getImage(rssItem.description);
                } else {
                    imageUrl = rssItem.featuredImage;
                }

                EventBus.getDefault().post(new GuestTeamLeadersFragment.YoutubePlayerEvent(rssItem.link, rssItem.mp3File, rssItem.title, rssItem.linkUrl, imageUrl, position));
            }
        });
    }
}
