/*
 * Shows a podcast RSS feed in a list, with the download and XML parsing done off the main thread
 * through the default EventBus. loadFeed posts ParseVideos to this same fragment. onEventAsync
 * downloads and parses urlToSend into items, then posts back either ParseVideosResult or Error.
 * The main-thread handlers use that event to refill rssItems, show or hide the empty text and
 * dismiss the progress dialog. The inflated view is kept across onCreateView calls, and the saved
 * language decides both the feed URL and whether a returning view reloads or empties itself.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.adapter.GuestPodcastsAdapter;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LogUtil;
import com.elviro.views.SmartTextView;
import com.elviro.widget.PreCachingLayoutManager;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuestPodcastsFragment extends Fragment {

    /**
     * Created once in setupAdapter and kept for the fragment's life; the result handler and the
     * language refresh call notifyDataSetChanged on it, so they need setupAdapter to have run
     * first.
     */
    private GuestPodcastsAdapter podcastsAdapter;
    private RecyclerView videosList;
    private ProgressDialog progressDialog;
    private PreCachingLayoutManager layoutManager;
    /**
     * The single list instance handed to the adapter; the handlers clear and refill it in place
     * rather than assigning a new list, so the field and what the adapter was given stay the same
     * object.
     */
    private ArrayList<ElviRoRssItem> rssItems = new ArrayList<>();
    /**
     * Language stored when the view was last returned; on reuse it is compared with the saved
     * language to detect a change made while the view was away.
     */
    private String currentLanguage;
    private SmartTextView emptyText;
    /**
     * Inflated once and returned again by later onCreateView calls; when it is non-null, the list,
     * the empty text and the adapter already exist.
     */
    private View wealthPodcastView;
    /**
     * Read by onEventAsync on a background thread when it builds the URL, so a parse uses whatever
     * value is set at that moment.
     */
    private String urlToSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here, not in onCreateView, means bus events reach the fragment from creation
        // until onDestroy, even while its view is detached; the isRegistered check avoids a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is first detached from its old parent,
        // or from the new container when it has none, before it is returned again.
        if (wealthPodcastView != null) {
            ViewGroup parent = (ViewGroup) wealthPodcastView.getParent();
            if (parent == null)
                parent = container;
            parent.removeView(wealthPodcastView);

            // Reloads when the language changed while away, and also on every reuse in English;
            // any other unchanged language keeps the list as is. Example: English before and
            // Español now counts as changed, so the list is emptied; English both times reloads
            // from the shared feed.
            if (!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))) {
                refreshFeedInChangeLanguageAndResume();
            } else if (SessionStore.restoreSavedLanguage(getActivity()).equals("English")) {
                refreshFeedInChangeLanguageAndResume();
            }

            // Updated after the refresh so that the next reuse compares against the language just
            // shown.
            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
            return wealthPodcastView;
        }

        currentLanguage = SessionStore.restoreSavedLanguage(getActivity());

        // The feed URL is chosen when the view is first built. Spanish gets its own fixed feed.
        // RefreshFeed and a reload in English later reset it to Shared.sharedPodcast.
        urlToSend = Shared.sharedPodcast;
        if (SessionStore.restoreSavedLanguage(getActivity()).equals("Español")) {
            urlToSend = "http://www.podcasts.example/xappmobvid/category/distributorpodcast-spanish/feed/";
        }

        wealthPodcastView = inflater.inflate(R.layout.fragment_podcasts_wealth, container, false);

        videosList = (RecyclerView) wealthPodcastView.findViewById(R.id.list_videos);
        emptyText = (SmartTextView) wealthPodcastView.findViewById(R.id.text_empty);
        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        videosList.setLayoutManager(layoutManager);
        // onCreateView already runs on the UI thread, so runOnUiThread runs the Runnable at once:
        // the adapter is attached and the first load, with its dialog, starts before the view is
        // returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        });

        return wealthPodcastView;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Reuses an existing adapter, so a rebuild never replaces the list the adapter was given; then
     * starts a load that shows the progress dialog.
     */
    private void setupAdapter() {
        if (podcastsAdapter == null)
            podcastsAdapter = new GuestPodcastsAdapter(getActivity(), rssItems);
        videosList.setAdapter(podcastsAdapter);

        loadFeed(true);
    }

    /**
     * Posting this makes the fragment switch back to Shared.sharedPodcast and reload with a
     * dialog; it is static, so it can be created without a fragment instance.
     */
    public static class RefreshFeed {
    }

    /**
     * The onEventAsync name makes EventBus run this on a background thread, so it touches no
     * views. It walks the pull-parser events once, stores only tags met between an item start tag
     * and its end tag, and returns its result as a bus event.
     */
    public void onEventAsync(GuestPodcastsFragment.ParseVideos event) {
        InputStream stream = null;
        try {
            ArrayList<ElviRoRssItem> feeds = new ArrayList<ElviRoRssItem>();
            URL url = new URL(urlToSend);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            // getInputStream returns null instead of throwing when the connection fails, and that
            // value goes straight to the parser.
            xpp.setInput(stream = getInputStream(url), "UTF_8");
            ElviRoRssItem elviRoRssItem = new ElviRoRssItem();
            boolean insideItem = false;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    // Names are matched ignoring case; with namespace awareness off, the prefixed
                    // name content:encoded is compared as one literal string.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        // The object that later fields fill is the one created at the most recent
                        // title tag inside an item.
                        if (insideItem) {
                            elviRoRssItem = new ElviRoRssItem();
                            elviRoRssItem.title = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("link")) {
                        if (insideItem)
                            elviRoRssItem.linkUrl = xpp.nextText();
                    } else if (xpp.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem)
                            elviRoRssItem.link = xpp.nextText();
                    } else if (xpp.getName().equalsIgnoreCase("description")) {
                        if (insideItem)
                            elviRoRssItem.description = xpp.nextText();
                    } else if (xpp.getName().equalsIgnoreCase("enclosure")) {
                        if (insideItem) {
                            // Stores the parser's text description of its current position at the
                            // enclosure start tag, not a text or attribute value read from the
                            // tag.
                            elviRoRssItem.mp3File = xpp.getPositionDescription();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("featuredImage")) {
                        if (insideItem) {
                            elviRoRssItem.featuredImage = xpp.nextText();
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    feeds.add(elviRoRssItem);
                }

                eventType = xpp.next();
            }

            EventBus.getDefault().post(new GuestPodcastsFragment.ParseVideosResult(feeds));
        } catch (Exception e) {
            e.getMessage();
            EventBus.getDefault().post(new GuestPodcastsFragment.Error());
        } finally {
            // Runs whether parsing finished or failed, so the stream opened for this parse is
            // passed to close either way.
            NetUtils.close(stream);
        }
    }

    /**
     * Public and returns null on IOException, so a caller gets a null stream rather than an
     * exception.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs on the main thread. It replaces the list contents with the parsed items in feed order,
     * shows the empty text only when no items came back, and has the adapter redraw.
     */
    public void onEventMainThread(GuestPodcastsFragment.ParseVideosResult event) {
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
        rssItems.clear();
        rssItems.addAll(event.rssItems);

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        podcastsAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves the items already shown in place and does not notify the adapter. Inside this class,
     * the name Error refers to the nested class below, not java.lang.Error.
     */
    public void onEventMainThread(Error event) {
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog text is picked from the saved language, and any language other than the four
     * listed gets an empty message. With showDialog false no dialog opens, but the result handlers
     * still dismiss any dialog left over from an earlier call.
     */
    public void loadFeed(boolean showDialog) {
        LogUtil.e("AAAssloaded");
        String language = SessionStore.restoreSavedLanguage(getActivity());
        String loadingString = "";

        if (language.equals("Español")) {
            loadingString = "Recuperacion de datos...";
        } else if (language.equals("한국어")) {
            loadingString = "가져 오기 데이터...";
        } else if (language.equals("Français")) {
            loadingString = "Récupération des données...";
        } else if (language.equals("English")) {
            loadingString = "Fetching Data...";
        }

        if (showDialog)
            progressDialog = ProgressDialog.show(getActivity(), "", loadingString, true);

        // This fragment receives its own post in onEventAsync, so each call starts one download
        // and parse.
        EventBus.getDefault().post(new GuestPodcastsFragment.ParseVideos());
    }

    /**
     * Opens the MP3 web view. mp3Url must contain a single quote, because the text after the first
     * quote, up to the next one, is taken: "x'a.mp3'y" splits into x, a.mp3 and y and yields
     * a.mp3. With no quote, index 1 does not exist and the split throws.
     */
    public void onEventMainThread(YoutubePlayerEvent event) {
        Intent intent = new Intent(getActivity(), NewWebViewMp3.class);
        String mp3Url = event.mp3Url.split("'")[1];
        intent.putExtra("withMp3", true);
        intent.putExtra("mp3Url", mp3Url);
        intent.putExtra("url", event.url);
        intent.putExtra("title", event.title);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * A language change always runs the same refresh that a reuse after a language change runs.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        refreshFeedInChangeLanguageAndResume();
    }

    public void onEventMainThread(GuestPodcastsFragment.RefreshFeed event) {
        urlToSend = Shared.sharedPodcast;
        loadFeed(true);
    }

    /**
     * Inner and non-static, so it can only be created with a fragment instance; loadFeed posts it
     * and onEventAsync consumes it.
     */
    public class ParseVideos {
    }

    /**
     * Carries the list built on the background thread to the main-thread handler, which copies its
     * items into rssItems.
     */
    public class ParseVideosResult {
        public ArrayList<ElviRoRssItem> rssItems;

        public ParseVideosResult(ArrayList<ElviRoRssItem> rssItems) {
            this.rssItems = rssItems;
        }
    }

    public static class YoutubePlayerEvent {
        public String mp3Url;
        public String url;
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

    /**
     * Needs the view to have been built, since it uses emptyText and the adapter. It posts
     * HideCenterLayout and re-localizes the empty text with an English fallback. Then English
     * alone reloads, without a dialog, while any other language empties the list and shows that
     * text.
     */
    public void refreshFeedInChangeLanguageAndResume() {
        EventBus.getDefault().post(new NewGuestWealthActivity.HideCenterLayout());
        emptyText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "SorryNoDataFound", "Sorry No Data Found"));
        if (SessionStore.restoreSavedLanguage(getActivity()).equals("English")) {
            // The feed chosen when the view was built may be another language's.
            urlToSend = Shared.sharedPodcast;
            loadFeed(false);
        } else {
            rssItems.clear();
            podcastsAdapter.notifyDataSetChanged();
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public class Error {
    }
}
