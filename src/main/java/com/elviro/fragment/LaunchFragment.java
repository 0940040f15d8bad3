/*
 * Shows a PDF inside a WebView by loading it through the Google Docs embedded viewer, with a
 * progress dialog on screen while each page loads. The view is inflated and the page loaded only
 * on the first onCreateView; later calls hand back the same cached view, so the document is not
 * fetched again.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elviro.R;

public class LaunchFragment extends Fragment {
    private WebView web;
    private View launchView;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its previous
        // parent, or from the container if it has none, before it is returned for the framework to
        // attach again.
        if (launchView != null) {
        	ViewGroup parent = (ViewGroup) launchView.getParent();
            if (parent != null) {
                parent.removeView(launchView);
            }
            else {
                container.removeView(launchView);
            }
            return launchView;
        }
        launchView = inflater.inflate(R.layout.fragment_kyani_science, container, false);
        web = (WebView)launchView.findViewById(R.id.web_details);
        // The dialog is captured by the WebViewClient below; because it is not cancelable, only
        // onPageFinished removes it.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        web.getSettings().setJavaScriptEnabled(true); 
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.dismiss();
            }
        });

        // The PDF address becomes the url query parameter of the viewer, which renders the file as
        // a web page; it is appended as is, without URL encoding.
        String embeddedPath = "http://docs.google.com/gview?embedded=true&url=" + "http://files.example/launch_3_2017.pdf";
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(embeddedPath);
        return launchView;
    }
}
