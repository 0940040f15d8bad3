/*
 * Shows the wizard step that plays an introductory video. onCreate registers the activity on
 * EventBus and posts a WebinarList event. onEventAsync(WebinarList) reads an XML feed on a
 * background thread and posts either a WebinarListResult or an Error. The main-thread handlers
 * then play the first item's url in the VideoView, or show an alert. Next records the step in
 * SessionStore and opens WizardThreePointFiveActivity. A "justGo" launch skips straight ahead when
 * the step is already stored as done.
 */
package com.elviro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.AppInstallAPI;
import com.elviro.model.WebinarsItem;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WizardThreeActivity extends BaseActivity {
    private RelativeLayout backLayout, nextLayout, donateLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_two);

        // Registration comes before the posts below so that this instance receives its own
        // StepDone and WebinarList events.
        EventBus.getDefault().register(this);

        // Only the previous step's Next button sets "stepDone". The "justGo" chain does not set
        // it, so skipping ahead does not report the step again.
        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        donateLayout = (RelativeLayout) findViewById(R.id.layout_donate);
        videoView = (VideoView) findViewById(R.id.video_view);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the completion flag that restoreIsWizardStepThreeDone reads for the
                // "justGo" shortcut below.
                SessionStore.isWizardStepThreeDone(WizardThreeActivity.this, true);

                Intent intent = new Intent(WizardThreeActivity.this, WizardThreePointFiveActivity.class);
                intent.putExtra("stepDone", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        donateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.shop.example/"));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // The dialog is shown before the event is posted because the async handler may finish at
        // any time after the post. The result handler or the Error handler dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Getting Video URL...", true);
        EventBus.getDefault().post(new WebinarList());

        // Both conditions must hold: a launch with "justGo" and a stored completion flag. The next
        // activity is then opened with "justGo", so each completed step forwards again in turn.
        if (getIntent().getBooleanExtra("justGo", false) && SessionStore.restoreIsWizardStepThreeDone(this)) {
            Intent intent = new Intent(WizardThreeActivity.this, WizardThreePointFiveActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the URL's connection and returns its body stream, or null when opening throws
     * IOException.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * EventBus runs onEventAsync on a background thread, so the network read and parse stay off
     * the UI thread. The outcome is posted back as a WebinarListResult or an Error event.
     */
    public void onEventAsync(WebinarList webinarList) {
        InputStream stream = null;
        try {
            ArrayList<WebinarsItem> rssItems = new ArrayList<WebinarsItem>();

            // The feed address is built from the logged-in user's sitename.
            URL url = new URL(LinksUtil.getFeedinChildrenGuest(Shared.loginUser.sitename, this));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(stream = this.getInputStream(url), "UTF_8");

            // Marks whether the parser is between an item's start and end tags. A title or url
            // outside any item, such as a channel title, is therefore ignored.
            boolean insideItem = false;
            WebinarsItem webinarsItem = new WebinarsItem();

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            // Each title inside an item starts a new object, and a later url fills
                            // in that same object. For example,
                            // <item><title>A</title><url>u</url></item> adds one item with title
                            // "A" and url "u".
                            webinarsItem = new WebinarsItem();
                            webinarsItem.title = xpp.nextText();
                        }
                    } else if (xpp.getName().equalsIgnoreCase("url")) {
                        if (insideItem) {
                            webinarsItem.url = xpp.nextText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    rssItems.add(webinarsItem);
                }
                eventType = xpp.next();
            }
            EventBus.getDefault().post(new WebinarListResult(rssItems));
        } catch (Exception ex) {
            // Any exception in building the URL, opening the stream or parsing ends in a single
            // Error post, and no partial list is sent.
            EventBus.getDefault().post(new Error());
        } finally {
            // Runs on success and on failure alike, so the stream is closed either way.
            NetUtils.close(stream);
        }
    }

    /**
     * Replaces the fetch dialog with a loading dialog, which the prepared or error listener
     * dismisses. Only the first item's url is played; a feed without one is handled as an Error.
     */
    public void onEventMainThread(WebinarListResult event) {
        if (event.rssItems.isEmpty() || event.rssItems.get(0).url == null) {
            onEventMainThread(new Error());
            return;
        }
        // The field is about to be replaced, so the fetch dialog must be dismissed first or its
        // reference would be lost while it is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, "", "Loading Video...", true);

        Uri uri = Uri.parse(event.rssItems.get(0).url);
        MediaController mc = new MediaController(WizardThreeActivity.this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        videoView.setVideoURI(uri);

        // Returning true marks the error as handled, which keeps VideoView from showing its own
        // error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                NetUtils.showAlert(WizardThreeActivity.this, "ALERT", "Please reload the page");
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

        // Playback starts only once the media is prepared, and this is also where the loading
        // dialog closes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                videoView.start();
            }
        });
    }

    /**
     * Runs off the UI thread and reports step label "2" through AppInstallAPI.
     */
    public void onEventAsync(StepDone event) {
        AppInstallAPI.postFinishSteps(this, "2");
    }

    /**
     * Receives Errors posted by the feed parser and also direct calls from the result handler when
     * no playable url exists.
     */
    public void onEventMainThread(Error event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        NetUtils.showAlert(WizardThreeActivity.this, "Alert", "Cannot Load Video..");
    }

    /**
     * Assigned in onCreate and read later by the result handler and the prepared listener.
     */
    private VideoView videoView;

    /**
     * Carries no data; posting it starts the background feed read.
     */
    public static class WebinarList {
    }

    /**
     * Carries the parsed items from the background thread to the main-thread handler.
     */
    public static class WebinarListResult {
        public ArrayList<WebinarsItem> rssItems;

        public WebinarListResult(ArrayList<WebinarsItem> rssItems) {
            this.rssItems = rssItems;
        }
    }

    /**
     * Within this activity the name Error refers to this inner class, not java.lang.Error, so new
     * Error() above creates this event.
     */
    public class Error {
    }

    /**
     * Each activity declares its own StepDone class, so a post reaches only the subscribers of
     * this class.
     */
    public class StepDone {
    }
}
