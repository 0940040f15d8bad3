/*
 * Shows a web page full screen in a WebView, with a progress bar and a back bar. The page address
 * comes from the launching intent's "url" extra. SheetChromeClient drives the progress bar from
 * page load progress. SheetViewClient keeps followed links inside the same WebView and closes the
 * screen when a link's address contains "complete". An orientation listener, enabled in onCreate
 * and disabled in onDestroy, shows the top layout only while the configuration is portrait.
 */
package com.elviro.activity;

import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elviro.R;

public class JoinTheTeamLayoutFullScreenView extends BaseActivity {
    private RelativeLayout backToGuest;
    private WebView web;
    private ProgressBar loadProgress;
    private RelativeLayout topLayout;
    private OrientationEventListener myOrientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_the_team);

        loadProgress = (ProgressBar) findViewById(R.id.progress_loading);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        web = (WebView) findViewById(R.id.web_details);
        // JavaScript and DOM storage are switched on before loading. Pinch zoom stays available
        // while the on-screen zoom buttons are hidden.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.setBackgroundColor(getResources().getColor(android.R.color.white));
        web.setWebChromeClient(new SheetChromeClient());
        // Both clients are set before loadUrl, so the first load already reports progress and
        // routes link clicks through them.
        web.setWebViewClient(new SheetViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));

        backToGuest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_out_right,
                        R.anim.slide_in_right);
            }
        });

        myOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // This reads the current configuration rather than the sensor angle passed in, so
                // the top bar changes only once the activity's configuration reports the new
                // orientation. In landscape the layout is GONE and takes no space.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    topLayout.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    topLayout.setVisibility(RelativeLayout.GONE);
                }

            }
        };

        // Devices without a usable orientation sensor never enable the listener, so the top bar
        // keeps its layout visibility.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

    }

    @Override
    protected void onDestroy() {
        myOrientationEventListener.disable();
        super.onDestroy();
    }

    private class SheetChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            // The bar is shown again when a new load starts after a finished one and hidden once
            // progress reaches 100. For example, updates of 30 then 100 show it at 30 and hide it
            // at 100.
            if (loadProgress.getVisibility() == View.GONE && progress < 100) {
                loadProgress.setVisibility(View.VISIBLE);
            }

            loadProgress.setProgress(progress);

            if (progress == 100) {
                loadProgress.setVisibility(View.GONE);
            }
        }
    }

    private class SheetViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the URL. A null URL returns false,
            // so the WebView loads it itself.
            if (url != null) {
                // Any URL containing "complete" anywhere, in its path or query, closes this screen
                // instead of loading.
                if (url.contains("complete")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
