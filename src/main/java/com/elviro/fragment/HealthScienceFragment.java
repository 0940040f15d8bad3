/*
 * Shows a fixed remote web page in a WebView with JavaScript on. A modal progress dialog opens
 * whenever a page starts loading and closes when it finishes. The inflated view is kept in a
 * field, so later onCreateView calls detach and return that same view, and the loaded page
 * survives while the fragment's view is recreated.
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

public class HealthScienceFragment extends Fragment {
    private View healthScienceView;
    private WebView web;
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse, the kept view is taken out of its old parent before it is returned, since
        // Android will not attach a view that still has a parent to the new container.
        if (healthScienceView != null) {
            ViewGroup parent = (ViewGroup) healthScienceView.getParent();
            if (parent == null) {
                parent = container;
            }
            parent.removeView(healthScienceView);
            return healthScienceView;
        }

        //UI Initialization
        healthScienceView = inflater.inflate(R.layout.fragment_kyani_science, container, false);

        web = (WebView) healthScienceView.findViewById(R.id.web_details);
        // The dialog is built once with the view and is reused for every page load in this
        // WebView.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Back cannot close the dialog. Only onPageFinished or onDestroyView can dismiss it.
        pDialog.setCancelable(false);
        web.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links inside this WebView, so each navigation
        // runs these callbacks again.
        web.setWebViewClient(new WebViewClient() {
                                 @Override
                                 public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                     super.onPageStarted(view, url, favicon);
                                     // Shown on every page start, including redirects and links
                                     // followed inside the view.
                                     pDialog.show();
                                 }

                                 @Override
                                 public void onPageFinished(WebView view, String url) {
                                     super.onPageFinished(view, url);
                                     pDialog.dismiss();
                                 }
                             }
        );

        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://www.kyaniscience.com");

        return healthScienceView;
    }

    @Override
    public void onDestroyView() {
        // A page still loading must not leave its dialog over the screen that follows.
        pDialog.dismiss();
        super.onDestroyView();
    }
}
