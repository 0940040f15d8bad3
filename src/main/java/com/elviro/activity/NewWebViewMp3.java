/*
 * Shows HTML content from the "url" extra, wrapped by changedHeaderHtml in the same way as
 * NewWebView, alongside a VideoView that plays the "mp3Url" extra. A loading dialog covers the
 * screen until the player is prepared or reports an error. Once prepared, playback starts and the
 * media controls stay on screen. The back button, the Back key inside the controller and the
 * system back press all finish the activity with a slide animation.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.R;
import com.elviro.utils.NetUtils;

public class NewWebViewMp3 extends Activity {

    private RelativeLayout backToGuest;
    private WebView web;
    private TextView title;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_webview_with_mp3);
        title = (TextView) findViewById(R.id.title);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        web = (WebView) findViewById(R.id.web_details);

        //Enabling Java Script
        WebSettings webSettings = web.getSettings();
        // Same page settings as NewWebView: fit to width, pinch zoom without on-screen buttons,
        // and a minimum 18 point font.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMinimumFontSize(18);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        web.setWebChromeClient(new WebChromeClient());

        String webText = changedHeaderHtml(getIntent().getStringExtra("url"));
        web.loadDataWithBaseURL(null, webText, "text/html", "UTF-8", null);
        // Only the player's prepared or error listener dismisses this dialog; the page load does
        // not.
        progressDialog = ProgressDialog.show(this, "", "Loading....", true);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewWebViewMp3.this.finish();
                NewWebViewMp3.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

            }
        });

        title.setText("" + getIntent().getStringExtra("title"));

        videoView = (VideoView) findViewById(R.id.video_view);

        // The empty hide() keeps the controls visible once shown. Returning true from
        // dispatchKeyEvent consumes every key, and only Back acts on it.
        mediaController = new MediaController(this) {

            @Override
            public void hide() {

            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                    NewWebViewMp3.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

                }
                return true;
            }
        };
        // The controller is anchored before setMediaController so the controls are placed over the
        // video view.
        mediaController.setAnchorView(videoView);

        Uri videoUrl = Uri.parse(getIntent().getStringExtra("mp3Url"));
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUrl);


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Returning true marks the error handled, so VideoView shows no error dialog and
                // skips the completion callback.
                NetUtils.showAlert(NewWebViewMp3.this, "ALERT", "Please reload the page..");
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                videoView.start();
                // Because hide() does nothing, the controls shown here stay up for the rest of
                // playback.
                mediaController.show();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Prepends a viewport head and appends closing body and html tags. Example: "<p>Hi</p>"
     * becomes "<head>…</head><p>Hi</p></body></html>". A null argument puts "null" between them.
     */
    public static String changedHeaderHtml(String html) {

        String head = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";
        String end = "</body></html>";

        return head + html + end;
    }

}
