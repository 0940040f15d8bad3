/*
 * Shows ElviRoRssItem videos with a title, a thumbnail and a watched or unwatched icon, and posts
 * a WealthVideosFragment.YoutubePlayerEvent when a row is tapped. setupDataView takes the
 * thumbnail from featuredImage when it is non-null, and otherwise from StringUtils.getImage
 * applied to the description. When no URL results, the row gets the text_color_main background.
 * The icon depends on the static selected field, set from outside. The tap handler works out the
 * image URL the same way, so the event carries link, mp3File, title, linkUrl, that URL and the
 * position.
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
import com.elviro.fragment.WealthVideosFragment;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WealthSuccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference, and its size is the row count.
     */
    private List<ElviRoRssItem> _rssItems;
    private Context _context;
    /**
     * This static field is separate from WealthOverviewAdapter.selected, though both start at 0.
     * It is shared by every instance of this adapter, and a caller that changes it must rebind
     * rows for the icons to update.
     */
    public static int  selected = 0;
    public WealthSuccessAdapter(Context context, List<ElviRoRssItem> rssItems) {
        this._rssItems = rssItems;
        this._context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates list_health_videos, which also has a duration view that setupDataView hides.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_health_videos, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return _rssItems.size();
    }

    private void setupDataView(ViewHolderData data, final int position) {
        final ElviRoRssItem rssItem = _rssItems.get(position);
        if (!TextUtils.isEmpty(rssItem.title)) {
            data.titleText.setText(rssItem.title + "");
        } else {
            data.titleText.setText("");
        }

        // A recycled row first drops the previous item's image and any load still on its way.
        Picasso.with(_context).cancelRequest(data.thumbImage);
        data.thumbImage.setImageDrawable(null);
        // A null featuredImage falls back to the description. An empty one goes straight to the
        // text_color_main background without looking at the description.
        if (rssItem.featuredImage == null) {
            String imageUrl = StringUtils.getImage(rssItem.description);
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(_context).load(imageUrl).placeholder(android.R.color.white).into(data.thumbImage);
            } else {
                data.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }
        } else {
            if (!TextUtils.isEmpty(rssItem.featuredImage)) {
                Picasso.with(_context).load(rssItem.featuredImage).placeholder(android.R.color.white).into(data.thumbImage);
            } else {
                data.thumbImage.setBackgroundColor(_context.getResources().getColor(R.color.text_color_main));
            }
        }

        // Setting a drawable in both branches keeps a recycled row from showing its old item's
        // status.
        if (selected == position) {
            data.statusImage.setBackgroundResource(R.drawable.video_watched);
        } else {
            data.statusImage.setBackgroundResource(R.drawable.video_unwatched);
        }

        // This adapter never fills the duration view, so it is hidden on every bind.
        data.durationText.setVisibility(View.GONE);

        data.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image URL is resolved again on tap with the same null test as the thumbnail,
                // so the event carries the URL the row tried to show, even an empty one.
                String imageUrl =  rssItem.featuredImage == null ? StringUtils.getImage(rssItem.description) : rssItem.featuredImage;
                // position is the bind-time index, which lets the subscriber match the tapped row
                // against selected.
                EventBus.getDefault().post(new WealthVideosFragment.YoutubePlayerEvent(rssItem.link, rssItem.mp3File, rssItem.title, rssItem.linkUrl, imageUrl, position));
            }
        });
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView  titleText;
        public ImageView statusImage;
        public TextView durationText;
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
}
