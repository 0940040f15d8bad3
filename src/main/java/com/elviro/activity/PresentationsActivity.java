/*
 * Lists webinars read from an XML feed and opens the chosen one in a video screen. Loading runs
 * over the EventBus: loadFeed shows a progress dialog and posts WebinarList. onEventAsync parses
 * the feed off the UI thread and posts either WebinarListResult or Error. The main-thread handlers
 * then dismiss the dialog, refresh the list and toggle the empty-state text. Selection and
 * CloseThis also arrive as events, so the activity stays registered from onCreate until onDestroy.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.adapter.OwnWebinarAdapter;
import com.elviro.model.WebinarsItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.StringUtils;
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

public class PresentationsActivity extends Activity {

    // views
    private PreCachingLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private RecyclerView webinarsList;
    private OwnWebinarAdapter adapter;
    private SmartTextView emptyText;
    private RelativeLayout backToGuest;


    // data
    private ArrayList<WebinarsItem> rssItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // Registration has to happen before setupAdapter runs, because loadFeed posts WebinarList
        // at once and only a subscribed handler receives it.
        setContentView(R.layout.activity_guest_presentations);

        // register events
        EventBus.getDefault().register(this);

        // resources
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        webinarsList = (RecyclerView) findViewById(R.id.list_webinars);
        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        webinarsList.setLayoutManager(layoutManager);

        emptyText = (SmartTextView) findViewById(R.id.text_empty);

        // setup adapter
        setupAdapter();

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // unregister events
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    private void setupAdapter() {
        // The adapter is created once and reused; each call still re-attaches it and starts a
        // fresh feed load.
        if (adapter == null) {
            adapter = new OwnWebinarAdapter(getBaseContext(), rssItems);
        }

        webinarsList.setAdapter(adapter);
        loadFeed();
    }

    private void loadFeed() {
        // The dialog text follows the saved language; a language outside these four leaves it
        // empty.
        String language = SessionStore.restoreSavedLanguage(this);
        String working = "";
        if(language.equals("Español")) {
            working = "Captación de Webinars...";
        } else if(language.equals("한국어")) {
            working = "가져 오기 웹 세미나...";
        } else if(language.equals("Français")) {
            working = "Comparaison Webinaires...";
        } else if(language.equals("English")) {
            working = "Fetching Webinars...";
        }

        // The indeterminate dialog stays up until the WebinarListResult or Error handler dismisses
        // it.
        progressDialog = ProgressDialog.show(this, "", working, true);
        EventBus.getDefault().post(new WebinarList());
    }

    /**
     * Opens the URL's connection stream, returning null instead of throwing when the connection
     * fails.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void onEventAsync(WebinarList r) {
        InputStream stream = null;
        try {
            // A local list, separate from the field, is filled here so the list the UI reads is
            // not touched from this background thread.
            ArrayList<WebinarsItem> rssItems = new ArrayList<>();
            URL url = new URL(LinksUtil.getWebinarList(this));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(stream = getInputStream(url), "UTF_8");
            boolean insideItem = false;
            WebinarsItem webinarItem = new WebinarsItem();

            // Returns the type of current event: START_TAG, END_TAG, etc..
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names match case-insensitively. A title start tag inside an item begins
                    // a new WebinarsItem, so within each item the title must come before url,
                    // image and Duration for those values to land on that item.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            webinarItem = new WebinarsItem();
                            webinarItem.title = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("url")) {
                        if (insideItem) {
                            webinarItem.url = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("image")) {
                        if (insideItem) {
                            webinarItem.image = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("Duration")) {
                        if (insideItem) {
                            webinarItem.duration = xpp.nextText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    rssItems.add(webinarItem);
                }
                eventType = xpp.next(); //move to next element
            }
            EventBus.getDefault().post(new WebinarListResult(rssItems));

        } catch (Exception e) {
            EventBus.getDefault().post(new Error());
        } finally {
            NetUtils.close(stream);
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WebinarListResult r) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On the main thread the result is copied into the adapter's list in place and the adapter
        // is notified; an empty result shows the empty text.
        this.rssItems.clear();
        this.rssItems.addAll(r.rssItems);
        if(rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WebinarSelectEvent r) {
        Intent intent = new Intent(PresentationsActivity.this, NewVideoViewWithDownloadActivity.class);
        intent.putExtra("withJoinTeam", false);
        intent.putExtra("url", r.item.url);
        intent.putExtra("image", r.item.image);
        intent.putExtra("isComingFromPresentations", true);
        // Duration is an integer string; a missing or other value is sent as 0.
        intent.putExtra("duration", StringUtils.getDurationSeconds(r.item.duration));
        intent.putExtra("title", r.item.title);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread( Error r) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread( CloseThis r) {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    /**
     * Bus event types: WebinarList requests a load, WebinarListResult carries the parsed items,
     * WebinarSelectEvent carries the tapped item and CloseThis asks this screen to close.
     */
    public static class WebinarList {}
    public static class CloseThis {}
    public static class WebinarSelectEvent {
        public WebinarSelectEvent(WebinarsItem item) {
            this.item = item;
        }

        public WebinarsItem item;
    }

    public class Error {}
    public static class WebinarListResult {
        public ArrayList<WebinarsItem> rssItems;
        public WebinarListResult(ArrayList<WebinarsItem> rssItems) {
            this.rssItems = rssItems;
        }
    }



}
