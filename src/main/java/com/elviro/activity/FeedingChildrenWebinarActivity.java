/*
 * Plays a webinar video whose address comes from an XML feed built for the logged-in user's
 * sitename. onCreate shows a progress dialog and posts WebinarList. EventBus then runs
 * onEventAsync on a background thread, which downloads and parses the feed and posts
 * WebinarListResult or Error, and the main-thread handlers start playback or show an alert.
 * progressDialog is shared by these steps, and each step that replaces or ends it dismisses the
 * current one first. An orientation listener shows the top and bottom bars only in portrait, and a
 * donate button opens a browser page.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.R;
import com.elviro.Shared;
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

public class FeedingChildrenWebinarActivity extends Activity {

    private RelativeLayout backToGuestLayout;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout donateLayout;
    private TextView titleText;
    private ProgressDialog progressDialog;
    private OrientationEventListener myOrientationEventListener;
    private VideoView videoView;
    private String url;
    /**
     * Counts timer ticks, one per second while the countdown runs.
     */
    private int counter = 0;
    private int duration;

    /**
     * Keeps the countdown from starting twice if the video is prepared again.
     */
    private boolean isTimerStart;
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_feeding_children_webinar);

        EventBus.getDefault().register(this);

        backToGuestLayout = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
        topLayout = (RelativeLayout) this.findViewById(R.id.layout_top);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.layout_bottom);
        donateLayout = (RelativeLayout) this.findViewById(R.id.layout_donate);
        titleText = (TextView) this.findViewById(R.id.text_title);

        backToGuestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedingChildrenWebinarActivity.this.finish();
                FeedingChildrenWebinarActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        videoView = (VideoView) findViewById(R.id.video_view);

        // Hide the top and bottom bars unless the device is in portrait
        myOrientationEventListener = new OrientationEventListener(FeedingChildrenWebinarActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {

                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);

                } else {

                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                }

            }
        };

        // Without an orientation sensor the listener stays off, and both bars keep the visibility
        // set in the layout.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        donateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The donate address is built from the logged-in user's sitename, so
                // Shared.loginUser must be set before this screen opens.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(LinksUtil.getDonateGuest(
                        Shared.loginUser.sitename,FeedingChildrenWebinarActivity.this)));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        progressDialog = ProgressDialog.show(FeedingChildrenWebinarActivity.this, "", "Getting Video URL...", true);
        EventBus.getDefault().post(new WebinarList());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the sensor callbacks, which would otherwise keep changing this screen's views
        // after it is gone.
        myOrientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Returns null rather than throwing when the connection or its stream cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {

            return url.openConnection().getInputStream();
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Runs off the main thread, so the network read cannot block the UI. Any exception during
     * download or parsing posts an Error, and the finally block closes the stream whatever the
     * outcome.
     */
    public void onEventAsync(WebinarList webinarList) {
        InputStream stream = null;
        try {
            ArrayList<WebinarsItem> rssItems = new ArrayList<WebinarsItem>();

            URL url = new URL(LinksUtil.getFeedinChildrenGuest(Shared.loginUser.sitename,this));
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            parserFactory.setNamespaceAware(false);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(stream = this.getInputStream(url), "UTF_8");
            // insideItem keeps channel-level title and url tags out of the list. A title inside an
            // item starts a new WebinarsItem, a url fills in the current one, and the closing item
            // tag appends it. For example, two items where the second has a title but no url give
            // two entries, the second with a null url.
            boolean insideItem = false;
            WebinarsItem newsItem = new WebinarsItem();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are compared ignoring case, so Item and ITEM both count as item.
                    if (parser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (parser.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            newsItem = new WebinarsItem();
                            newsItem.title = parser.nextText();
                        }

                    } else if (parser.getName().equalsIgnoreCase("url")) {
                        if (insideItem) {
                            newsItem.url = parser.nextText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    rssItems.add(newsItem);
                }
                eventType = parser.next();
            }

            // An empty list is still posted as a result, and the main-thread handler turns it into
            // an error.
            EventBus.getDefault().post(new WebinarListResult(rssItems));
        } catch (Exception e) {
            EventBus.getDefault().post(new Error());
        } finally {
            NetUtils.close(stream);
        }
    }

    /**
     * Plays the first item; a feed without one, or whose first item has no url, is handled as an
     * Error. The fetch dialog is replaced by a loading dialog, which is dismissed on prepare or on
     * error.
     */
    public void onEventMainThread(WebinarListResult result){
        if (result.rssItems.isEmpty() || result.rssItems.get(0).url == null) {
            onEventMainThread(new Error());
            return;
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = ProgressDialog.show(FeedingChildrenWebinarActivity.this, "", "Loading Video...", true);
        // Concatenating with an empty string shows the word null when the first item has no title,
        // instead of throwing.
        titleText.setText("" + result.rssItems.get(0).title);
        Uri vidUri = Uri.parse(result.rssItems.get(0).url);
        MediaController controller = new MediaController(FeedingChildrenWebinarActivity.this);
        // Anchoring places the playback controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(vidUri);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                NetUtils.showAlert(FeedingChildrenWebinarActivity.this,
                        "ALERT", "Please reload the page");
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                videoView.start();
                if (duration != 0) {
                    // The countdown runs for the video's length in milliseconds and ticks every
                    // second. A 60000 ms video therefore raises counter about 60 times.
                    timer = new CountDownTimer(videoView.getDuration(), 1000) {
                        @Override
                        public void onTick(long l) {
                            counter = counter + 1;
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    if (!isTimerStart) {
                        isTimerStart = true;
                        timer.start();
                    }
                }
            }
        });

    }

    /**
     * The result handler also calls this directly for an empty feed or one without a url, so this
     * dismissal also closes the fetch dialog.
     */
    public void onEventMainThread(Error error){
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        NetUtils.showAlert(FeedingChildrenWebinarActivity.this,"Alert",
                "Cannot Load Video..");
    }

    /**
     * Carries the parsed items from the background thread to the main-thread handler.
     */
    public static class WebinarListResult{
        public ArrayList<WebinarsItem> rssItems;

        public WebinarListResult(ArrayList<WebinarsItem> rssItems){
            this.rssItems = rssItems;
        }
    }

    /**
     * Empty event whose only job is to trigger onEventAsync.
     */
    public static class WebinarList{

    }

    /**
     * Inside this activity the name Error refers to this class, not java.lang.Error. It is an
     * empty event signalling that the feed could not be loaded.
     */
    public class Error{

    }
}
