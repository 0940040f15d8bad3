/*
 * Lists items read from an RSS feed whose address comes from the intent's "rssurl" extra, under
 * the title from the "title" extra. Loading runs over EventBus: loadFeed shows a progress dialog
 * and posts ParseVideos, and onEventAsync fetches and parses the feed on a background thread. It
 * then posts either ParseVideosResult or Error, which the main-thread handlers use to dismiss the
 * dialog and refresh the items list the adapter reads. An ItemEvent opens WebItemView for one
 * item. The activity stays registered with EventBus from onCreate to onDestroy so these handlers
 * can fire.
 */
package com.elviro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.adapter.ItemViewAdapter;
import com.elviro.model.Item;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListItems extends BaseActivity {

    private ItemViewAdapter itemsAdapter;
    private RecyclerView videosList;
    private PreCachingLayoutManager layoutManager;
    /**
     * This backing list is shared with the adapter. It is changed only in the main-thread result
     * handler, followed by notifyDataSetChanged.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private RelativeLayout backToGuest;
    private ProgressDialog progressDialog;
    private TextView titleText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_list_videos);
        // Registration comes before setupAdapter, which posts ParseVideos. Registering later would
        // lose that event, since this activity is its handler.
        EventBus.getDefault().register(this);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        videosList = (RecyclerView) findViewById(R.id.list_videos);
        titleText = (TextView) findViewById(R.id.text_title);
        // Concatenating with an empty string shows "null" rather than throwing when the extra is
        // missing.
        titleText.setText(""+getIntent().getStringExtra("title"));

        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils
                .getScreenHeight(getBaseContext()));
        videosList.setLayoutManager(layoutManager);
        setupAdapter();

        backToGuest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_out_right,
                        R.anim.slide_in_right);
            }
        });

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right,
                R.anim.slide_in_right);
        super.onBackPressed();
    }

    private void setupAdapter() {

        // The adapter is created once and keeps the same items list, so later loads only refill
        // that list.
        if (itemsAdapter == null) {
            itemsAdapter = new ItemViewAdapter(getBaseContext(), items);
        }
        videosList.setAdapter(itemsAdapter);
        loadFeed();
    }

    public void loadFeed() {
        // The dialog reference is kept so the result or error handler can dismiss it; each call
        // replaces the field.
        progressDialog = ProgressDialog.show(this, "", "Fetching Data....",
                true);
        EventBus.getDefault().post(new ParseVideos());
    }

    /**
     * EventBus runs this on a background thread because of the onEventAsync name, which keeps the
     * network read off the main thread. Results go back only through posted events, never touching
     * views or items directly.
     */
    public void onEventAsync(ParseVideos videos) {

        InputStream stream = null;
        try {
            ArrayList<Item> videosLocal = new ArrayList<>();

            URL url = new URL(getIntent().getStringExtra("rssurl"));

            XmlPullParserFactory lXmlPullParserFactory = XmlPullParserFactory
                    .newInstance();
            lXmlPullParserFactory.setNamespaceAware(false);
            XmlPullParser lXmlPullParser = lXmlPullParserFactory
                    .newPullParser();
            lXmlPullParser.setInput(stream = getInputStream(url), "UTF_8");
            boolean insideItem = false;
            // This holds the item being filled. A new Item is started at each title inside an
            // item, so fields read after that title, up to the closing item tag, land on it.
            Item videoObject = new Item();

            int eventType = lXmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // Title and field tags outside an item, such as the channel's own title, are
                    // skipped because insideItem is still false.
                    if (lXmlPullParser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (lXmlPullParser.getName().equalsIgnoreCase(
                            "title")) {
                        if (insideItem) {
                            videoObject = new Item();
                            videoObject.title = lXmlPullParser
                                    .nextText();
                        }
                    } else if (lXmlPullParser.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem) {
                            videoObject.description = lXmlPullParser.nextText();
                        }
                    } else if (lXmlPullParser.getName().equalsIgnoreCase(
                            "category")) {
                        if (insideItem) {
                            // Only digits and dots are kept from the category text, so "$12.50
                            // USD" becomes "12.50".
                            videoObject.price = lXmlPullParser.nextText().replaceAll("[^0-9.]+","");
                        }
                    } else if (lXmlPullParser.getName().equalsIgnoreCase(
                            "featuredImage")) {
                        if (insideItem) {
                            videoObject.featuredImage = lXmlPullParser.nextText();
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && lXmlPullParser.getName().equalsIgnoreCase("item")) {
                    videosLocal.add(videoObject);
                    insideItem = false;
                }
                eventType = lXmlPullParser.next();
            }

            EventBus.getDefault().post(new ParseVideosResult(videosLocal));
        } catch (Exception e) {
            EventBus.getDefault().post(new Error());
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            NetUtils.close(stream);
        }
    }

    /**
     * Returns null instead of throwing when the connection cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void onEventMainThread(ParseVideosResult videos) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing first makes each load replace the previous list rather than append to it.
        items.clear();
        // With the "reverse" extra set, the parsed list is reversed in place before copying, so
        // feed order A, B, C is shown as C, B, A.
        if(getIntent().getBooleanExtra("reverse",false))
            Collections.reverse(videos.items);
        items.addAll(videos.items);
        itemsAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Error error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onEventMainThread(ItemEvent event) {
        // The item is handed over through a static field on WebItemView, while the URL and title
        // travel as intent extras. The event's description is used as the "url" extra.
        WebItemView.item = event.item;
        Intent intent = new Intent(this, WebItemView.class);
        intent.putExtra("url", event.description);
        intent.putExtra("title", event.title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    public static class ItemEvent{
        public String description;
        public String title;
        public Item item;

        public ItemEvent(String description, String title, Item item) {
            this.description = description;
            this.title = title;
            this.item = item;
        }
    }

    /**
     * These are marker event types. As inner classes of this activity they are distinct from
     * same-named classes elsewhere, so only this activity's handlers receive them.
     */
    public class ParseVideos {
    }

    public class ParseVideosResult {

        public ArrayList<Item> items;

        public ParseVideosResult(ArrayList<Item> items) {
            this.items = items;
        }
    }

    /**
     * Inside this class, Error refers to this event type, not java.lang.Error.
     */
    public class Error {
    }

}
