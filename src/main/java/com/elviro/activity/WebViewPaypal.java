/*
 * Opens a screen with a progress bar, then hands the static item to an EventBus background handler
 * that posts it to PayPal through PaypalPostAPI. The answer comes back as a PaypalResult on the
 * main thread and is rendered as HTML in the WebView, or replaced by a toast when it is null. The
 * activity registers on the default bus in onCreate and unregisters in onDestroy, so both handlers
 * run only while the screen exists. The request holds the item as it was at post time, so
 * reassigning the static field afterwards does not change which item is posted.
 */
package com.elviro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elviro.R;
import com.elviro.api.PaypalPostAPI;
import com.elviro.model.Item;
import com.elviro.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * Posts the item's order to PayPal off the main thread and shows PayPal's answer.
 */
public class WebViewPaypal extends BaseActivity {

    /**
     * Set by the caller before startActivity.
     */
    public static Item item;

    private WebView web;
    private ProgressBar loadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_paypal);
        RelativeLayout backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        loadProgress = (ProgressBar) findViewById(R.id.progress_loading);
        web = (WebView) findViewById(R.id.web_view);
        web.getSettings().setJavaScriptEnabled(true);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        // Registration must come before the post: the bus delivers PaypalRequest only to
        // registered subscribers, and this activity is the one that handles it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new PaypalRequest(item));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus runs onEventAsync methods on a background thread, so the network call stays off the
     * main thread; any exception leaves answer null, which the main-thread handler turns into the
     * toast.
     */
    public void onEventAsync(PaypalRequest event) {
        String answer = null;
        try {
            answer = PaypalPostAPI.paypalPost(getApplicationContext(), event.item);
        } catch (Exception e) {
            // A missing item or a price that is not a number ends here.
            LogUtil.e("Error", e);
        }
        // Posted on both success and failure, so the progress bar is hidden in either case.
        EventBus.getDefault().post(new PaypalResult(answer));
    }

    public void onEventMainThread(PaypalResult event) {
        loadProgress.setVisibility(View.GONE);
        if (event.answer == null) {
            Toast.makeText(this, "Could not reach PayPal", Toast.LENGTH_LONG).show();
            return;
        }
        // PayPal's base URL lets relative links and resources inside its answer resolve against
        // paypal.com.
        web.loadDataWithBaseURL("https://www.paypal.com/", event.answer, "text/html", "UTF-8", null);
    }

    public static class PaypalRequest {
        public Item item;

        public PaypalRequest(Item item) {
            this.item = item;
        }
    }

    public static class PaypalResult {
        public String answer;

        public PaypalResult(String answer) {
            this.answer = answer;
        }
    }
}
