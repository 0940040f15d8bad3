/*
 * Shows WebinarsItem rows with a title, a thumbnail, a watched or unwatched icon and a duration in
 * minutes. A tap posts WealthVideosFragment.WebinarSelectEvent with the item and its position on
 * the default EventBus. onBindViewHolder feeds setupDataView, which compares each position with
 * the static selected field to pick the icon. That field is shared by every instance and is
 * changed only from outside this class. Picasso loads each thumbnail, with a gray circle shown
 * while it loads.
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
import com.elviro.model.WebinarsItem;
import com.elviro.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WealthOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference, and its size is the row count.
     */
    private List<WebinarsItem> rssItems;
    private Context context;
    /**
     * This static field is shared by every WealthOverviewAdapter. The row whose position equals it
     * gets the watched icon, and the default 0 marks the first row. Nothing here changes it, so a
     * caller that sets it must rebind rows to refresh the icons.
     */
    public static int selected = 0;
    public WealthOverviewAdapter(Context context, List<WebinarsItem> rssItems) {
        this.rssItems = rssItems;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wealth_overview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return rssItems.size();
    }

    private void setupDataView(ViewHolderData data, final int position) {
        final WebinarsItem rssItem = rssItems.get(position);
        if (!TextUtils.isEmpty(rssItem.title)) {
            data.titleText.setText(rssItem.title + "");
        } else {
            data.titleText.setText("");
        }
        // Both branches set a drawable, so a recycled row never keeps the status icon of its
        // previous item.
        if (selected == position) {
            data.statusImage.setBackgroundResource(R.drawable.video_watched);
        } else {
            data.statusImage.setBackgroundResource(R.drawable.video_unwatched);
        }
        // duration is parsed as seconds, and integer division floors it. For example, "150" gives
        // 2 min and "59" gives 0 min. A missing or non-numeric value gives 0 min.
        int duration  = StringUtils.getDurationSeconds(rssItem.duration) / 60;
        data.durationText.setText(duration + " min");
        // The gray circle placeholder stays visible until rssItem.image loads.
        Picasso.with(context).load(rssItem.image).placeholder(R.drawable.background_circle_gray).into(data.thumbImage);
        data.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when the row was bound and is sent along with the
                // item.
                EventBus.getDefault().post(new WealthVideosFragment.WebinarSelectEvent(rssItem, position));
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
