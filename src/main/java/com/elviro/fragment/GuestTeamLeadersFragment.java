/*
 * Shows the guest team-leaders RSS feed in a list, with the download and XML parsing done off the
 * main thread through the default EventBus. loadFeed posts ParseVideos to this same fragment.
 * onEventAsync fetches the URL from LinksUtil, parses its items, then posts ParseVideosResult or
 * Error to the main-thread handlers. Those handlers dismiss the progress dialog and update
 * rssItems and the empty text, and parsed items are shown in reverse feed order. The inflated view
 * is kept across onCreateView calls and reloads on reuse only when the saved language changed
 * while it was away.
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
import com.elviro.activity.NewWebView;
import com.elviro.adapter.GuestTeamLeadersAdapter;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LinksUtil;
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

public class GuestTeamLeadersFragment extends Fragment {

    /**
     * Created once in setupAdapter; the result handlers and the language refresh call
     * notifyDataSetChanged on it, so they need setupAdapter to have run first.
     */
    private GuestTeamLeadersAdapter teamLeadersAdapter;
    private RecyclerView videosList;
    private ProgressDialog progressDialog;
    private PreCachingLayoutManager layoutManager;
    /**
     * The single list instance given to the adapter; it is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<ElviRoRssItem> rssItems = new ArrayList<>();
    /**
     * Language stored when the view was last returned; on reuse it is compared with the saved
     * language.
     */
    private String currentLanguage;
    private SmartTextView emptyText;
    /**
     * Inflated once and returned again by later onCreateView calls; when it is non-null, the list,
     * the empty text and the adapter already exist.
     */
    private View wealthTeamLeadersView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered from creation until onDestroy, so events keep arriving while the view is
        // detached; the check avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is detached from its old parent, or
        // from the new container when it has none, before it is returned.
        if (wealthTeamLeadersView != null) {
            ViewGroup parent = (ViewGroup) wealthTeamLeadersView.getParent();
            if (parent == null)
                parent = container;
            parent.removeView(wealthTeamLeadersView);

            // Only a language change reloads here. Example: Français before and Français now keeps
            // the current list, while Français before and English now clears it and reloads.
            if (!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))) {
                refreshFeedInChangeLanguageAndResume();
            }

            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
            return wealthTeamLeadersView;
        }

        currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
        wealthTeamLeadersView = inflater.inflate(R.layout.fragment_team_leaders_wealth, container, false);

        videosList = (RecyclerView) wealthTeamLeadersView.findViewById(R.id.list_videos);
        emptyText = (SmartTextView) wealthTeamLeadersView.findViewById(R.id.text_empty);
        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        videosList.setLayoutManager(layoutManager);
        // Already on the UI thread, so runOnUiThread runs this at once: the adapter is attached
        // and the first load starts before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        });

        return wealthTeamLeadersView;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Keeps an existing adapter, so the list it was given is never swapped; then starts a load
     * that shows the dialog.
     */
    private void setupAdapter() {
        if (teamLeadersAdapter == null)
            teamLeadersAdapter = new GuestTeamLeadersAdapter(getActivity(), rssItems);
        videosList.setAdapter(teamLeadersAdapter);

        loadFeed(true);
    }

    /**
     * The onEventAsync name makes EventBus run this on a background thread. The URL comes from
     * LinksUtil each time a parse starts rather than from a stored field.
     */
    public void onEventAsync(GuestTeamLeadersFragment.ParseVideos event) {
        InputStream stream = null;
        try {
            ArrayList<ElviRoRssItem> feeds = new ArrayList<ElviRoRssItem>();
            URL url = new URL(LinksUtil.getTeamLeadersGuest(getActivity()));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            // When the connection fails, getInputStream returns null rather than throwing, and
            // that value goes straight to the parser.
            xpp.setInput(stream = getInputStream(url), "UTF_8");
            // A new item object starts at each item tag, so its fields land on it in any order and
            // an item without a title is still its own object.
            ElviRoRssItem elviRoRssItem = new ElviRoRssItem();
            boolean insideItem = false;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    // Names are matched ignoring case; with namespace awareness off,
                    // content:encoded is compared as one literal name.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                        elviRoRssItem = new ElviRoRssItem();
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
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
                            // Stores the parser's text description of its position at the
                            // enclosure start tag, not a value read from the tag.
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

            EventBus.getDefault().post(new GuestTeamLeadersFragment.ParseVideosResult(feeds));
        } catch (Exception e) {
            e.getMessage();
            EventBus.getDefault().post(new GuestTeamLeadersFragment.Error());
        } finally {
            // Runs on success and on failure, so the stream opened for this parse is passed to
            // close either way.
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

    /**
     * Reverses the parsed list in place before copying, so the last item in the feed comes first:
     * feed items A, B, C appear as C, B, A. The empty text shows only when nothing came back.
     */
    public void onEventMainThread(GuestTeamLeadersFragment.ParseVideosResult event) {
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
        rssItems.clear();
        Collections.reverse(event.rssItems);
        rssItems.addAll(event.rssItems);

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        teamLeadersAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the previous items; after a language refresh that list is already empty, so a failed
     * reload leaves the empty text visible. Inside this class, Error names the nested class below,
     * not java.lang.Error.
     */
    public void onEventMainThread(Error event) {
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        teamLeadersAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog text is picked from the saved language, and any other language gets an empty
     * message. With showDialog false no dialog opens, though a later result still dismisses any
     * dialog left from an earlier call.
     */
    public void loadFeed(boolean showDialog) {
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

        // The fragment receives its own post in onEventAsync, so each call starts one download and
        // parse.
        EventBus.getDefault().post(new GuestTeamLeadersFragment.ParseVideos());
    }

    /**
     * Opens the plain web view with url, title and linkUrl, and passes showShareUrl as true.
     */
    public void onEventMainThread(YoutubePlayerEvent event) {
        Intent intent = new Intent(getActivity(), NewWebView.class);
        intent.putExtra("url", event.url);
        intent.putExtra("title", event.title);
        intent.putExtra("linkUrl", event.linkUrl);
        intent.putExtra("showShareUrl", true);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * A language change always clears the list and reloads.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        refreshFeedInChangeLanguageAndResume();
    }

    /**
     * Inner and non-static, so it needs a fragment instance to be created; loadFeed posts it and
     * onEventAsync consumes it.
     */
    public class ParseVideos {
    }

    /**
     * Carries the list built on the background thread to the main-thread handler, which reverses
     * it and copies it into rssItems.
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
     * Needs the view to have been built, since it uses emptyText and the adapter. It empties the
     * list at once and re-localizes the empty text with an English fallback. Then, in every
     * language, it reloads without a dialog, so the list stays blank until the result arrives.
     */
    public void refreshFeedInChangeLanguageAndResume() {
        rssItems.clear();
        teamLeadersAdapter.notifyDataSetChanged();
        emptyText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "SorryNoDataFound", "Sorry No Data Found"));
        loadFeed(false);
    }

    /**
     * Posted only by onEventAsync on failure; its handler runs on the main thread.
     */
    public class Error {
    }
}
