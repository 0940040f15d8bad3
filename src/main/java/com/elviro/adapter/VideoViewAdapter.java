/*
 * Lists ElviRoRssItem videos with a title and a thumbnail, and a tap posts a
 * ListVideos.YoutubePlayerEvent carrying the item's link, mp3File, title and linkUrl on the
 * default EventBus. onBindViewHolder passes each row to setupDataView, which chooses where the
 * thumbnail comes from. A non-null featuredImage is used directly. Otherwise getImage pulls the
 * first <img> src out of the item's HTML description. An item with no usable URL gets a white
 * background instead of a picture.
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
import com.elviro.activity.ListVideos;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference, and its size is the row count.
     */
    private List<ElviRoRssItem> _rssItems;
    private Context _context;
    public VideoViewAdapter(Context context, List<ElviRoRssItem> rssItems) {
        this._rssItems = rssItems;
        this._context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        // A null featuredImage sends the lookup to the description. A featuredImage that is
        // non-null but empty skips the description and goes straight to white.
        if (rssItem.featuredImage == null) {
            // description must be non-null here, because getImage passes it to Pattern.matcher
            // before its try block.
            String imageUrl = getImage(rssItem.description);
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(_context).load(imageUrl).placeholder(android.R.color.white).into(data.videoImage);
            } else {
                data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
            }
        } else {
            if (!TextUtils.isEmpty(rssItem.featuredImage)) {
                Picasso.with(_context).load(rssItem.featuredImage).placeholder(android.R.color.white).into(data.videoImage);
            } else {
                data.videoImage.setBackgroundColor(_context.getResources().getColor(android.R.color.white));
            }
        }
        // The listener is replaced on each bind. The item's fields are read when the row is
        // tapped, not when it is bound.
        data.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ListVideos.YoutubePlayerEvent(rssItem.link, rssItem.mp3File, rssItem.title, rssItem.linkUrl));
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

    // Extracts the src value of the first <img> tag in the given HTML
    public String getImage(String desp) {
        // The result stays empty when no tag yields a src, and callers test for that with
        // TextUtils.isEmpty.
        String imgurl = "";
        // The outer pattern matches a whole <img ...> tag whose src value is quoted and allows
        // spaces around the equals sign.
        Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        Matcher m = pattern.matcher(desp);
        try {
            while (m.find()) {
                String img = m.group(0);
                // The inner pattern re-matches inside that tag, from <img to the end of the src
                // value, and only when src= has no spaces. For <img alt="a" src="b.jpg"> it
                // matches up to b.jpg. The substring from the index of src= plus 5, which skips
                // src= and the quote, gives b.jpg.
                Pattern pattern1 = Pattern.compile("<img[^>]*src=[\\\"']([^\\\"^']*)");
                Matcher m1 = pattern1.matcher(img);
                while (m1.find()) {
                    String str = m1.group();
                    int index = str.indexOf("src=");
                    imgurl = str.substring(index + 5, str.length());
                }
                // Only the first tag is examined. The break leaves the loop even if no src was
                // taken from that tag.
                break;
            }
        } catch (Exception e) {
        }

        // The result is logged on every call, whether or not it is empty.
        LogUtil.e("AAAss" + imgurl);

        return imgurl;
    }
}
