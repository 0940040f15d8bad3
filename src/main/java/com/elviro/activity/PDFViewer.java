/*
 * Shows a document whose address arrives in the "url" intent extra by loading it inside a remote
 * viewer page in a WebView. A chrome client drives a loading bar from page progress. A view client
 * keeps navigation inside the same WebView and closes the screen once a URL containing "complete"
 * is reached.
 */
package com.elviro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elviro.R;

public class PDFViewer extends Activity {

    // Views
    private WebView web;
    private ProgressBar loadProgress, helpProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);


        // Views
        loadProgress = (ProgressBar) findViewById(R.id.progress_loading);
        helpProgress = (ProgressBar) findViewById(R.id.progress_help);
        web = (WebView) findViewById(R.id.web_details);
        // JavaScript and DOM storage are enabled for the viewer page; pinch zoom stays available
        // while the on-screen zoom buttons are hidden.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.setContentDescription("application/pdf");
        web.setBackgroundColor(getResources().getColor(android.R.color.white));
        web.setWebChromeClient(new SheetChromeClient());
        web.setWebViewClient(new SheetViewClient());
        // The extra is appended unchanged as the viewer's url parameter.
        web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /*
     * SheetViewClient
     * WebViewClient with overridden redirection
     */
    private class SheetViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {

                // A URL containing "complete" anywhere ends the activity instead of loading. Other
                // non-null URLs load into this same view, and returning true tells the WebView the
                // navigation is already handled.
                if (url.contains("complete"))  {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;

            }
            return false;
        }
    }

    /*
     * SheetChromeClient
     * WebChromeClient that allows for custom webView loading progress
     */
    private class SheetChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown only while loading is under way: 40 makes a hidden bar visible and
            // sets it to 40, while 100 fills it and then hides it.
            if (loadProgress.getVisibility() == View.GONE && newProgress < 100) {
                loadProgress.setVisibility(View.VISIBLE);
            }

            loadProgress.setProgress(newProgress);
            if (newProgress == 100) {
                loadProgress.setVisibility(View.GONE);
            }
        }
    }

}
