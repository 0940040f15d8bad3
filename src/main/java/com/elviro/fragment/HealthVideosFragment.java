/*
 * Shows one of two RSS video feeds, picked with two tabs, as a list with a header image and a play
 * button for the current item. Loading goes through EventBus: loadFeed posts ParseVideos, and
 * onEventAsync fetches and parses videosUrl off the main thread. It then posts ParseVideosResult
 * or Error, and main-thread handlers apply that to rssItems, the adapter and the header. A row tap
 * arrives as YoutubePlayerEvent and changes what the play button opens. A ChangeLanguageEvent, or
 * a language change seen when the view is reused, relabels the tabs and reloads the feed.
 * NewVideoViewAdapter.selected is the static row index shared with the adapter.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.activity.NewWebView;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.adapter.NewVideoViewAdapter;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.StringUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;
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

public class HealthVideosFragment extends Fragment {
    /**
     * Feed of the current tab. It is set on first view creation, on each tab switch and on
     * language refresh, and read by onEventAsync.
     */
    private String videosUrl = "";

    private View healthVideosView;
    private SmartTextView overviewText;
    private SmartTextView successStoriesText;
    private RelativeLayout overViewLayout, successLayout;
    private ImageView imageVideo;
    private NewVideoViewAdapter videosAdapter;
    private RecyclerView videosList;
    private PreCachingLayoutManager layoutManager;
    private SmartTextView emptyText;
    private AutoBgButton playButton;

    private ProgressDialog progressDialog;
    /**
     * Items in display order. Index 0 feeds the header and the play button after each load.
     */
    private ArrayList<ElviRoRssItem> rssItems = new ArrayList<ElviRoRssItem>();

    /**
     * When null, the play button opens NewWebView rather than the mp3 player.
     */
    private String eventMp3;
    private String vidURL;
    private String videoTitle;
    private String linkUrl;
    /**
     * The saved language this view was last built or refreshed for. View reuse compares it with
     * the stored value.
     */
    private String currentLanguage;
    /**
     * 0 is the overview tab (product videos feed) and 1 the success stories tab. It also picks the
     * feed URL on language refresh.
     */
    private int tabVideo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here lets the bus deliver ParseVideos and the main-thread results from the
        // first loadFeed on. The guard keeps a second onCreate from registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (healthVideosView != null) {
            ViewGroup parent = (ViewGroup) healthVideosView.getParent();
            if (parent == null) {
                parent = container;
            }
            parent.removeView(healthVideosView);

            // A language changed while the view was detached is applied now: the labels are
            // refreshed and the feed reloads. The field is then updated so the next reuse compares
            // against the current value.
            if (!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))) {
                refreshFeedInChangeLanguageAndResume();
            }

            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
            return healthVideosView;
        }

        currentLanguage = SessionStore.restoreSavedLanguage(getActivity());

        // The first load always uses the overview feed, which matches the initial tabVideo of 0.
        videosUrl = LinksUtil.getProductVideosGuest(getActivity());

        healthVideosView = inflater.inflate(R.layout.fragment_health_videos, container, false);

        overviewText = (SmartTextView) healthVideosView.findViewById(R.id.text_overview);
        successStoriesText = (SmartTextView) healthVideosView.findViewById(R.id.text_success);
        overViewLayout = (RelativeLayout) healthVideosView.findViewById(R.id.layout_overview);
        successLayout = (RelativeLayout) healthVideosView.findViewById(R.id.layout_success);
        imageVideo = (ImageView) healthVideosView.findViewById(R.id.image_video);
        videosList = (RecyclerView) healthVideosView.findViewById(R.id.list_videos);
        emptyText = (SmartTextView) healthVideosView.findViewById(R.id.text_empty);
        playButton = (AutoBgButton) healthVideosView.findViewById(R.id.button_play);

        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        videosList.setLayoutManager(layoutManager);

        // onCreateView already runs on the main thread, so runOnUiThread runs setupAdapter at
        // once. That attaches the adapter and starts the first load with a dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        });

        overViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a switch from the other tab does anything; tapping the active tab is
                // ignored. The dialog appears only when nothing is listed. Otherwise the old items
                // stay until the result replaces them.
                if (tabVideo == 1) {
                    overViewLayout.setBackgroundResource(R.drawable.main_bar_selected);
                    successLayout.setBackgroundResource(R.drawable.main_bar);

                    videosUrl = LinksUtil.getProductVideosGuest(getActivity());
                    NewVideoViewAdapter.selected = 0;
                    tabVideo = 0;

                    if (rssItems.isEmpty()) {
                        loadFeed(true);
                    } else {
                        loadFeed(false);
                    }
                }
            }
        });

        successLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabVideo == 0) {
                    successLayout.setBackgroundResource(R.drawable.main_bar_selected);
                    overViewLayout.setBackgroundResource(R.drawable.main_bar);

                    videosUrl = LinksUtil.getHealthSuccessStories(getActivity());
                    NewVideoViewAdapter.selected = 0;
                    tabVideo = 1;

                    if (rssItems.isEmpty()) {
                        loadFeed(true);
                    } else {
                        loadFeed(false);
                    }
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventMp3 != null) {
                    Intent intent = new Intent(getActivity(), NewWebViewMp3.class);
                    // Splitting on single quotes and taking index 1 yields the first quoted value,
                    // so eventMp3 needs at least one quote. For example, "a'b'c" splits to a, b, c
                    // and gives b.
                    String[] array = eventMp3.split("'");
                    String mp3Url = array[1];
                    intent.putExtra("withMp3", true);
                    intent.putExtra("mp3Url", mp3Url);
                    intent.putExtra("url", vidURL);
                    intent.putExtra("title", videoTitle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // Without an enclosure, the item's content is opened in a web view. Its link
                    // is passed along so it can be shared.
                    Intent intent = new Intent(getActivity(), NewWebView.class);
                    intent.putExtra("url", vidURL);
                    intent.putExtra("title", videoTitle);
                    intent.putExtra("linkUrl", linkUrl);
                    intent.putExtra("showShareUrl", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        return healthVideosView;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * The adapter is created only on the first call and reused afterwards. Each call then starts a
     * load with a dialog.
     */
    private void setupAdapter() {
        if (videosAdapter == null) {
            videosAdapter = new NewVideoViewAdapter(getActivity(), rssItems);
        }
        videosList.setAdapter(videosAdapter);
        loadFeed(true);
    }

    /**
     * EventBus calls this on a background thread, so network I/O is allowed here. It reads
     * videosUrl at call time. Each ParseVideos post starts its own fetch, and overlapping fetches
     * can finish in any order, so a fetch whose feed is no longer the selected tab's posts no
     * items.
     */
    public void onEventAsync(ParseVideos event) {
        InputStream stream = null;
        // The URL is read once here so that the staleness check after parsing compares the URL
        // actually fetched.
        String feedUrl = videosUrl;
        try {
            ArrayList<ElviRoRssItem> queryRssItems = new ArrayList<ElviRoRssItem>();
            URL url = new URL(feedUrl);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            // The stream is kept in a variable so the finally block can close it whether parsing
            // succeeds or throws.
            xpp.setInput(stream = getInputStream(url), "UTF_8");

            boolean insideItem = false;

            // A fresh item is started at each title tag inside an item. The other tags of an item
            // are therefore expected after its title.
            ElviRoRssItem item = new ElviRoRssItem();

            // Returns the type of current event: START_TAG, END_TAG, etc..
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    // Names are compared ignoring case. With namespace awareness off, the prefixed
                    // name content:encoded arrives as one string.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            item = new ElviRoRssItem();
                            item.title = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("link")) {
                        if (insideItem) {
                            // The feed's link tag becomes linkUrl, passed on for sharing. The
                            // content:encoded body becomes link, which the play button opens.
                            item.linkUrl = (xpp.nextText());
                        }
                    } else if (xpp.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem) {
                            item.link = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            item.description = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("enclosure")) {
                        if (insideItem) {
                            // Stores the parser's position description of the enclosure tag rather
                            // than its text. The play button later splits this on quotes.
                            item.mp3File = xpp.getPositionDescription();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("featuredImage")) {
                        if (insideItem) {
                            item.featuredImage = xpp.nextText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    // The closing item tag ends the item and appends the current object. Tags
                    // outside any item are ignored.
                    insideItem = false;
                    queryRssItems.add(item);
                }

                eventType = xpp.next();
            }

            if (feedUrl.equals(videosUrl)) {
                EventBus.getDefault().post(new ParseVideosResult(queryRssItems));
            }
        } catch (Exception e) {
            e.getMessage();
            // Any failure in connecting or parsing ends here and posts Error, which leaves the
            // current rssItems untouched.
            EventBus.getDefault().post(new Error());
        } finally {
            NetUtils.close(stream);
        }
    }

    /**
     * Returns null on IOException instead of throwing.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void onEventMainThread(ParseVideosResult event) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // The list is refilled in place rather than replaced. The parsed order is reversed, so a
        // feed of A, B, C shows C, B, A with C in the header.
        rssItems.clear();
        Collections.reverse(event.rssItems);
        rssItems.addAll(event.rssItems);

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            videosAdapter.notifyDataSetChanged();
            return;
        } else {
            emptyText.setVisibility(View.GONE);
        }

        String image = null;
        // The header uses featuredImage when present. Otherwise it uses an image pulled from the
        // description by StringUtils.getImage.
        if (rssItems.get(0).featuredImage == null) {
            image = StringUtils.getImage(rssItems.get(0).description);
        } else {
            image = rssItems.get(0).featuredImage;
        }

        // When no image is found, the header falls back to a solid colour.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(getActivity()).load(image)
                    .resize(300, 200)
                    .placeholder(android.R.color.white)
                    .into(imageVideo);
        } else {
            imageVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.text_color_main));
        }

        // Resets the highlighted row and the play target to the first item so they match the
        // header.
        NewVideoViewAdapter.selected = 0;
        eventMp3 = rssItems.get(0).mp3File;
        vidURL = rssItems.get(0).link;
        videoTitle = rssItems.get(0).title;
        linkUrl = rssItems.get(0).linkUrl;

        videosAdapter.notifyDataSetChanged();
    }

    /**
     * A failed load keeps the earlier list. The empty text only reflects whether anything is still
     * listed.
     */
    public void onEventMainThread(Error event) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog message follows the saved language; for any other label it stays empty. The
     * dialog is shown only when asked for, and the result or error handler dismisses it.
     */
    public void loadFeed(boolean isShowDialog) {
        String mes = "";
        String lang = SessionStore.restoreSavedLanguage(getActivity());
        if (lang.equals("Español")) {
            mes = "Recuperacion de datos...";
        } else if (lang.equals("한국어")) {
            mes = "가져 오기 데이터...";
        } else if (lang.equals("Français")) {
            mes = "Récupération des données...";
        } else if (lang.equals("English")) {
            mes = "Fetching Data...";
        }

        if (isShowDialog) {
            progressDialog = ProgressDialog.show(getActivity(), "", mes, true);
        }

        // The post is picked up by onEventAsync on a background thread, which fetches whatever
        // videosUrl holds by then.
        EventBus.getDefault().post(new ParseVideos());
    }

    /**
     * event.position indexes rssItems, so it must refer to the list as it is now. The header image
     * comes from the event, while the play target comes from rssItems.
     */
    public void onEventMainThread(YoutubePlayerEvent event) {
        NewVideoViewAdapter.selected = event.position;
        videosAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(event.image)) {
            Picasso.with(getActivity()).load(event.image)
                    .placeholder(R.color.text_color_main)
                    .into(imageVideo);
        } else {
            imageVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.text_color_main));
        }

        eventMp3 = rssItems.get(event.position).mp3File;
        vidURL = rssItems.get(event.position).link;
        videoTitle = rssItems.get(event.position).title;
        linkUrl = rssItems.get(event.position).linkUrl;
    }

    /**
     * Row-tap event. Only image and position are read here; the play target is taken from rssItems
     * by position.
     */
    public static class YoutubePlayerEvent {
        public String url;
        public String mp3Url;
        public String title;
        public String linkUrl;
        public String image;
        public int position;

        public YoutubePlayerEvent(String url, String mp3Url, String title, String linkUrl, String image, int position) {
            this.mp3Url = mp3Url;
            this.url = url;
            this.title = title;
            this.linkUrl = linkUrl;
            this.image = image;
            this.position = position;
        }
    }

    public void onEventMainThread(ChangeLanguageEvent event) {
        refreshFeedInChangeLanguageAndResume();
    }

    /**
     * The list is cleared at once so items in the old language disappear. The current tab's feed
     * is then reloaded without a dialog.
     */
    public void refreshFeedInChangeLanguageAndResume() {
        successStoriesText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "SuccessStories", "SUCCESS STORIES"));
        overviewText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "OVERVIEW", "OVERVIEW"));

        rssItems.clear();
        NewVideoViewAdapter.selected = 0;
        videosAdapter.notifyDataSetChanged();
        emptyText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "SorryNoDataFound", "Sorry No Data Found"));

        if (tabVideo == 0) {
            videosUrl = LinksUtil.getProductVideosGuest(getActivity());
        } else {
            videosUrl = LinksUtil.getHealthSuccessStories(getActivity());
        }

        loadFeed(false);
    }

    /**
     * Empty marker posted by loadFeed to start a background fetch.
     */
    public class ParseVideos {

    }

    /**
     * Carries the parsed list. The handler reverses this list in place before copying it.
     */
    public class ParseVideosResult {
        public ArrayList<ElviRoRssItem> rssItems;

        public ParseVideosResult(ArrayList<ElviRoRssItem> rssItems) {
            this.rssItems = rssItems;
        }
    }

    /**
     * Empty marker for a failed fetch or parse. This Error is the nested class, not
     * java.lang.Error.
     */
    public class Error {

    }
}
