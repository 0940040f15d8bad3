/*
 * Lists ElviRoRssItem entries with a title and a thumbnail, and a tap posts a
 * ListVideoNoImageMp3.YoutubePlayerEventNoImageMp3 carrying link, mp3File and title on the default
 * EventBus. Binding flows from onBindViewHolder into setupDataView. That method takes the
 * thumbnail URL from the imageUrl markup by splitting it on double quotes and loading the piece at
 * index 5. If imageUrl is empty or splits into fewer than six pieces, the row shows a white
 * background. The code matches VideoViewAdapterNoImage except for the event class posted.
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
import com.elviro.activity.ListVideoNoImageMp3;
import com.elviro.model.ElviRoRssItem;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoViewAdapterNoImageMp3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored without copying, and its size is the row count.
     */
    private List<ElviRoRssItem> _rssItems;
    private Context _context;
    public VideoViewAdapterNoImageMp3(Context context, List<ElviRoRssItem> rssItems) {
        this._rssItems = rssItems;
        this._context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same list_video_view layout as the other video adapters. attachToRoot is false
        // because RecyclerView attaches the row itself.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because only ViewHolderData is ever created.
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
            // The sixth piece exists only after five quote characters. For example, class="x"
            // alt="y" src="z.mp3.jpg" puts z.mp3.jpg at index 5, while a single quoted value
            // leaves too few pieces and the row falls back to white.
            if (parts.length > 5) {
                String img = parts[5];
                Picasso.with(_context).load(img).placeholder(android.R.color.white).into(data.videoImage);
            } else {
                data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
            }
        } else {
            data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
        }
        // The listener is replaced on every bind, so a recycled row posts its current item.
        data.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mp3File is passed along as it is. Whether it is null or empty is left to the
                // subscriber.
                EventBus.getDefault().post(new ListVideoNoImageMp3.YoutubePlayerEventNoImageMp3(rssItem.link, rssItem.mp3File, rssItem.title));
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
