/*
 * Shows RSS items as video rows with a title, a thumbnail and a watched or unwatched icon. The
 * thumbnail comes from featuredImage, or, when that is null, from an image found in the
 * description by StringUtils.getImage. The static selected index marks one row as watched. A tap
 * posts a HealthVideosFragment.YoutubePlayerEvent on the default EventBus with the item's link,
 * mp3File, title, linkUrl, the same image choice and the position.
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
import com.elviro.fragment.HealthVideosFragment;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewVideoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public ImageView thumbImage, statusImage;
        public TextView titleText, durationText;
        public RelativeLayout mainLayout;

        public ViewHolderData(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.image_thumb);
            titleText = (TextView) view.findViewById(R.id.text_title);
            statusImage = (ImageView) view.findViewById(R.id.video_status_image);
            durationText = (TextView) view.findViewById(R.id.text_duration);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        }
    }

    /**
     * Static, so every instance of this adapter shares one value and it outlives any single
     * adapter. Until something assigns it, it is 0, so the first row is drawn as watched. Rows
     * show a new value only after they are bound again.
     */
    public static int selected;
    private Context _context;
    private List<ElviRoRssItem> _rssItems;

    public NewVideoViewAdapter(Context context, List<ElviRoRssItem> rssItems) {
        _rssItems = rssItems;
        _context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params and leaves attaching
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_health_videos, parent, false);

        return new ViewHolderData(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return _rssItems.size();
    }

    private void setupDataView(ViewHolderData holder, final int position) {

        // The item is captured as final, so the tap handler uses the object bound here rather than
        // reading the list again at tap time.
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
        // A null featuredImage falls back to the description, while an empty featuredImage skips
        // that fallback and gets the solid color. For example, null with an image in the
        // description loads that image, but "" always shows the color.
        if (rssItem.featuredImage == null) {
            String image = StringUtils.getImage(rssItem.description);
            if (!TextUtils.isEmpty(image)) {
                // A white placeholder fills the thumbnail until the download finishes.
                Picasso.with(_context).load(image).placeholder(android.R.color.white).into(holder.thumbImage);
            } else {
                // The image drawable was cleared above, so the background color is what the row
                // shows.
                holder.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }
        } else {
            if (!TextUtils.isEmpty(rssItem.featuredImage)) {
                Picasso.with(_context).load(rssItem.featuredImage).placeholder(android.R.color.white).into(holder.thumbImage);
            } else {
                holder.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }
        }
        // The duration is hidden on every row.
        holder.durationText.setVisibility(View.GONE);
        // Only the row whose position equals the shared index gets the watched icon, and all
        // others get unwatched.
        if (selected == position) {
            holder.statusImage.setBackgroundResource(R.drawable.video_watched);
        } else {
            holder.statusImage.setBackgroundResource(R.drawable.video_unwatched);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the thumbnail's null-only fallback, so the event carries the same image
                // the row chose, which may be null or empty.
                String featuredImage;
                if (rssItem.featuredImage == null) {
                    featuredImage = StringUtils.getImage(rssItem.description);
                } else {
                    featuredImage = rssItem.featuredImage;
                }
                EventBus.getDefault().post(new HealthVideosFragment.YoutubePlayerEvent(rssItem.link, rssItem.mp3File, rssItem.title, rssItem.linkUrl, featuredImage, position));
            }
        });
    }
}
