/*
 * Shows the page whose address arrives in the "url" extra inside a WebView with JavaScript, DOM
 * storage and pinch zoom enabled. The view client keeps link navigation inside the WebView and
 * closes the screen once a followed link contains "complete". The chrome client drives a progress
 * bar that shows while a page loads and hides when loading finishes.
 */
package com.elviro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elviro.R;

public class JoinTheTeamLayout extends BaseActivity
{
    private WebView web;

    private ProgressBar loadProgress;
    private RelativeLayout backToGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_the_team);

        loadProgress = (ProgressBar) findViewById(R.id.progress_loading);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        web = (WebView) findViewById(R.id.web_details);

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays active while the on-screen zoom buttons are hidden.
        web.getSettings().setDisplayZoomControls(false);
        web.setBackgroundColor(getResources().getColor(android.R.color.white));
        web.setWebChromeClient(new SheetChromeClient());
        web.setWebViewClient(new SheetViewClient());
        // getStringExtra returns null when the extra is absent, and that null goes straight to
        // loadUrl.
        web.loadUrl(getIntent().getStringExtra("url"));

        backToGuest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
    }

    private class SheetViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true tells the WebView that this method handled the link itself: here it
            // either loads the link in place or closes the screen. A null url returns false and
            // leaves the decision to the WebView.
            if (url != null)
            {
                // A URL containing "complete" ends the flow and closes the screen
                if (url.contains("complete"))
                {
                    finish();
                }
                else
                {
                    view.loadUrl(url);
                }

                return true;
            }

            return false;
        }
    }

    private class SheetChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // The bar reappears whenever a new load reports below 100 while the bar is hidden. For
            // example, a report of 30 makes it visible at 30, and a report of 100 sets it full and
            // then hides it.
            if (loadProgress.getVisibility() == View.GONE && newProgress < 100)
            {
                loadProgress.setVisibility(View.VISIBLE);
            }

            loadProgress.setProgress(newProgress);

            if (newProgress == 100)
            {
                loadProgress.setVisibility(View.GONE);
            }
        }
    }
}
