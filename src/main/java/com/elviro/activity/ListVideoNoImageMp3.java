/*
 * Lists audio podcast entries from an RSS feed and opens a chosen entry in NewWebViewMp3 with its
 * mp3 address. The feed URL starts as the intent's "rssurl" extra. For English users in AU or NZ
 * it is replaced by a fixed regional feed, and a calls toggle then switches between two fixed
 * feeds. loadFeed shows a localized progress dialog and posts ParseVideos, and onEventAsync parses
 * the feed in the background. It then posts ParseVideosResult or Error for the main-thread
 * handlers. urlToUse is read by the background parse, so it must be set before loadFeed runs.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.VideoViewAdapterNoImageMp3;
import com.elviro.model.ElviRoRssItem;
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

public class ListVideoNoImageMp3 extends Activity {

    private VideoViewAdapterNoImageMp3 videosAdapter;
    private RecyclerView videosList;
    private PreCachingLayoutManager layoutManager;
    private ArrayList<ElviRoRssItem> rssItems = new ArrayList<>();
    private RelativeLayout backToGuest;
    private ProgressDialog progressDialog;
    private TextView titleText;
    /**
     * This is the feed address for the next load. It is set from the intent, may then be
     * overridden by the country check or the toggle, and is read on the background thread in
     * onEventAsync.
     */
    private String urlToUse;
    private RelativeLayout callsLayout;
    private TextView callsText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_list_videos);
        EventBus.getDefault().register(this);
        // The saved user must be restored before the country code is read below.
        Shared.loginUser = SessionStore.restoreFusionUser(this);

        urlToUse = getIntent().getStringExtra("rssurl");
        callsText = (TextView) findViewById(R.id.text_calls);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        videosList = (RecyclerView) findViewById(R.id.list_videos);
        titleText = (TextView) findViewById(R.id.text_title);
        callsLayout = (RelativeLayout) findViewById(R.id.layout_calls);
        titleText.setText(""+getIntent().getStringExtra("title"));

        // Only English sessions get the calls toggle; every other language hides it and keeps the
        // intent's feed.
        if(SessionStore.restoreSavedLanguage(this).equals("English")) {
            // AU and NZ users start on the regional feed with a label offering the other feed. US
            // users have the toggle hidden, and other countries leave its visibility as the layout
            // sets it.
            if (Shared.loginUser.countrycode.equalsIgnoreCase("AU") || Shared.loginUser.countrycode.equalsIgnoreCase("NZ")) {
                callsLayout.setVisibility(View.VISIBLE);
                urlToUse = "http://www.podcast-feeds.example/xappmobvid/category/distributorpodcast-australia/feed/";
                callsText.setText("USA Calls");
            } else if(Shared.loginUser.countrycode.equalsIgnoreCase("US"))
                callsLayout.setVisibility(View.GONE);

            // The label text doubles as the toggle state: "USA Calls" means the regional feed is
            // showing, and a click swaps both URL and label before reloading. The listener is
            // attached even when the layout is hidden.
            callsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callsText.getText().toString().equals("USA Calls")) {
                        urlToUse = "http://www.podcast-feeds.example/xappmobvid/category/guestpodcast/feed/";
                        callsText.setText("AU Calls");
                    } else {
                        urlToUse = "http://www.podcast-feeds.example/xappmobvid/category/distributorpodcast-australia/feed/";
                        callsText.setText("USA Calls");
                    }
                    // Each switch reloads, showing a fresh dialog and replacing the list.
                    loadFeed();

                }
            });
        }else{
            callsLayout.setVisibility(View.GONE);
        }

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

        // The adapter is created once over rssItems, so later loads, including toggle reloads,
        // only refill that list.
        if (videosAdapter == null) {
            videosAdapter = new VideoViewAdapterNoImageMp3(getBaseContext(), rssItems);
        }
        videosList.setAdapter(videosAdapter);
        loadFeed();
    }

    public void loadFeed() {
        String fetchingMessage;
        // The dialog message is picked from the saved language; any language not listed gives an
        // empty message.
        String lang = SessionStore.restoreSavedLanguage(this);
        fetchingMessage = lang.equals("Español") ? "Recuperacion de datos..." : lang.equals("한국어") ? "가져 오기 데이터..." : lang.equals("Français") ? "Récupération des données..." : lang.equals("English") ? "Fetching Data..." : "";
        progressDialog = ProgressDialog.show(this, "", fetchingMessage,
                true);
        EventBus.getDefault().post(new ParseVideos());
    }

    /**
     * EventBus runs this on a background thread because of the onEventAsync name. It reads
     * urlToUse at that moment and reports back only through posted events.
     */
    public void onEventAsync(ParseVideos videos) {

        InputStream stream = null;
        try {
            ArrayList<ElviRoRssItem> videosLocal = new ArrayList<>();

            URL url = new URL(urlToUse);

            XmlPullParserFactory lXmlPullParserFactory = XmlPullParserFactory
                    .newInstance();
            lXmlPullParserFactory.setNamespaceAware(false);
            XmlPullParser lXmlPullParser = lXmlPullParserFactory
                    .newPullParser();
            lXmlPullParser.setInput(stream = getInputStream(url), "UTF_8");
            boolean insideItem = false;
            // A new object is started at each title inside an item, and later fields up to the
            // closing item tag fill it.
            ElviRoRssItem videoObject = new ElviRoRssItem();

            int eventType = lXmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // Tags outside an item, such as the channel title, are skipped because
                    // insideItem is still false.
                    if (lXmlPullParser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (lXmlPullParser.getName().equalsIgnoreCase(
                            "title")) {
                        if (insideItem) {
                            videoObject = new ElviRoRssItem();
                            videoObject.title = lXmlPullParser
                                    .nextText();
                        }
                    } else if (lXmlPullParser.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem) {
                            videoObject.link = lXmlPullParser.nextText();
                        }
                    }else if (lXmlPullParser.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            videoObject.imageUrl = lXmlPullParser.nextText();
                        }
                    }else if (lXmlPullParser.getName().equalsIgnoreCase("enclosure")) {
                        if (insideItem) {
                            // This stores the parser's text description of its position at the
                            // enclosure start tag rather than an attribute value. The mp3 address
                            // is cut from it later by splitting on single quotes.
                            videoObject.mp3File = lXmlPullParser.getPositionDescription();
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && lXmlPullParser.getName().equalsIgnoreCase("item")) {
                    // Each closing item tag adds the current object to the local list, which is
                    // only handed to the main thread after parsing ends.
                    videosLocal.add(videoObject);
                    insideItem = false;
                }
                eventType = lXmlPullParser.next();
            }

            EventBus.getDefault().post(new ParseVideosResult(videosLocal));
        } catch (Exception e) {
            // Any exception, including a bad URL or parse failure, posts Error and leaves the
            // current list unchanged.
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
        // Clearing first makes each load, including a toggle reload, replace the list rather than
        // append to it.
        rssItems.clear();
        // With the "reverse" extra set, the parsed list is reversed in place before copying, so
        // feed order A, B, C is shown as C, B, A.
        if(getIntent().getBooleanExtra("reverse",false))
            Collections.reverse(videos.rssItems);
        rssItems.addAll(videos.rssItems);
        videosAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Error error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onEventMainThread(YoutubePlayerEventNoImageMp3 event) {
        Intent intent = new Intent(this, NewWebViewMp3.class);
        // the mp3 address is the first single-quoted value in the stored enclosure description
        String[] soundUrl = event.mp3Url.split("'");
        // The "withMp3" flag is forwarded from this screen's intent and defaults to true when
        // absent.
        intent.putExtra("withMp3", getIntent().getBooleanExtra("withMp3", true));
        // Index 1 is the text between the first and second single quote, so "url='a.mp3' x" splits
        // into "url=", "a.mp3" and " x".
        intent.putExtra("mp3Url",soundUrl[1]);
        intent.putExtra("url", event.url);
        intent.putExtra("title", event.title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    public static class YoutubePlayerEventNoImageMp3{
        public String mp3Url;
        public String url;
        public String title;

        /**
         * The constructor takes url before mp3Url, while the fields are declared mp3Url first, so
         * callers must pass the page URL first.
         */
        public YoutubePlayerEventNoImageMp3(String url, String mp3Url, String title) {
            this.mp3Url = mp3Url;
            this.url = url;
            this.title = title;
        }
    }


    /**
     * These are marker event types. As inner classes of this activity they are distinct from
     * same-named classes elsewhere, so only this activity's handlers receive them.
     */
    public class ParseVideos {
    }

    public class ParseVideosResult {

        public ArrayList<ElviRoRssItem> rssItems;

        public ParseVideosResult(ArrayList<ElviRoRssItem> rssItems) {
            this.rssItems = rssItems;
        }
    }

    /**
     * Inside this class, Error refers to this event type, not java.lang.Error.
     */
    public class Error {
    }

}
