/*
 * Lists ElviRoRssItem videos with a title and a thumbnail, and a tap posts a
 * ListVideosNoImage.YoutubePlayerEventNoImage with the item's link, mp3File and title. imageUrl
 * holds markup rather than a plain URL. setupDataView splits it on double quotes and loads the
 * sixth piece with Picasso. It falls back to a white background when imageUrl is empty or has too
 * few quotes. Rows reuse the list_video_view layout, so ViewHolderData finds the same three views
 * as VideoViewAdapter.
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
import com.elviro.activity.ListVideosNoImage;
import com.elviro.model.ElviRoRssItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoViewAdapterNoImage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference, and its size is the row count.
     */
    private List<ElviRoRssItem> _rssItems;
    private Context _context;
    public VideoViewAdapterNoImage(Context context, List<ElviRoRssItem> rssItems) {
        this._rssItems = rssItems;
        this._context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated once here. Binds that follow only refill the views found by
        // ViewHolderData.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_view, parent, false));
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
        Picasso.with(_context).cancelRequest(data.videoImage);
        data.videoImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(rssItem.imageUrl)) {
            String str = rssItem.imageUrl;
            // the image URL is the third quoted value in the markup
            String[] parts = str.split("\"");
            // Six pieces need at least five quote characters. For <img class="x" alt="y"
            // src="z.jpg"> the pieces are <img class=, x, alt=, y, src=, z.jpg and >, so index 5
            // is z.jpg. <img src="a.jpg"> splits into only three pieces and falls back to white.
            if (parts.length > 5) {
                String img = parts[5];
                Picasso.with(_context).load(img).placeholder(android.R.color.white).into(data.videoImage);
            } else {
                data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
            }
        } else {
            data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
        }
        // Each bind replaces the previous item's listener, so the event describes the item the row
        // shows now.
        data.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the ListVideos event, this event carries no linkUrl.
                EventBus.getDefault().post(new ListVideosNoImage.YoutubePlayerEventNoImage(rssItem.link, rssItem.mp3File, rssItem.title));
            }
        });
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public ImageView videoImage;
        public TextView titleText;
        public RelativeLayout mainLayout;
        public ViewHolderData(View view) {
            super(view);
            videoImage = (ImageView) view.findViewById(R.id.image_video);
            titleText = (TextView) view.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
        }
    }

}
