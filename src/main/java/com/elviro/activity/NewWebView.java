/*
 * Shows HTML content taken from the "url" extra in a WebView, after changedHeaderHtml wraps it in
 * a viewport head and closing tags. A title bar with a back button sits on top. An optional share
 * bar, shown when the "showShareUrl" extra is true, sends the "linkUrl" extra as plain text
 * through the system chooser. An orientation listener hides the bars outside portrait and restores
 * them in portrait.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;

public class NewWebView extends Activity {

    private RelativeLayout backToGuest;
    private WebView web;
    private TextView title;
    private ProgressBar loadProgress;
    private RelativeLayout shareLayout;
    private boolean isShowShareLayout;
    private OrientationEventListener myOrientationEventListener;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_webview);
        title = (TextView) findViewById(R.id.title);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        loadProgress = (ProgressBar) findViewById(R.id.progress_loading);
        shareLayout = (RelativeLayout) findViewById(R.id.layout_share);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        web = (WebView) findViewById(R.id.web_details);

        // The share bar is visible only when showShareUrl is true, and the orientation listener
        // below keeps to that choice in portrait.
        isShowShareLayout = getIntent().getBooleanExtra("showShareUrl", false);
        if (isShowShareLayout) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewWebView.this.finish();
                NewWebView.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is built on each click. A missing "linkUrl" extra becomes the word
                // "null" through string concatenation.
                String shareBody = "Here is the link to the video " + getIntent().getStringExtra("linkUrl");
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Please have a look at this video...");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Concatenating with "" turns a missing title into the text "null" rather than an empty
        // label.
        title.setText("" + getIntent().getStringExtra("title"));


        //Enabling Java Script
        WebSettings webSettings = web.getSettings();
        // Overview mode with a wide viewport fits the page to the screen width. Built-in zoom
        // allows pinching while its on-screen buttons stay hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMinimumFontSize(18);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        web.setWebChromeClient(new WebChromeClient());

        String webText = changedHeaderHtml(getIntent().getStringExtra("url"));
        // With a null base URL the markup is loaded as data, so relative links in it have no base
        // to resolve against.
        web.loadDataWithBaseURL(null, webText, "text/html", "UTF-8", null);

        // Hides both bars outside portrait and shows them in portrait, the share bar only when
        // showShareUrl asked for it.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(isShowShareLayout ? View.VISIBLE : View.GONE);
                } else {
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        };

        // Devices without an orientation sensor never enable it.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Stops sensor callbacks once the views are being torn down.
        myOrientationEventListener.disable();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Prepends a head with a width-fitting, zoomable viewport and appends closing body and html
     * tags; no opening body or html tag is added. Example: "<p>Hi</p>" becomes
     * "<head>…</head><p>Hi</p></body></html>". A null argument puts the text "null" in the middle.
     */
    public static String changedHeaderHtml(String html) {

        String head = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";
        String end = "</body></html>";

        return head + html + end;
    }

}
