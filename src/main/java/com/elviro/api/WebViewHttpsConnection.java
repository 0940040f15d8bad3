/*
 * Runs a JSON POST from inside a hidden WebView and returns the response body to a caller that
 * blocks until it arrives. sendData fills the script template, queues the WebView setup on the
 * main looper and waits on a one-count latch that the JavaScript bridge releases. It then queues
 * the WebView's destruction and turns the status and body into a return value or an IOException.
 * Because the setup runs on the main looper, calling this on the main thread would block that
 * setup until the wait times out.
 */
package com.elviro.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends a JSON POST through a throwaway WebView, destroyed afterwards, and blocks the calling
 * thread until the page script reports back or 30000 ms pass.
 */
public class WebViewHttpsConnection {
    private static final long TIMEOUT = 30 * 1000;
    /**
     * %1$s takes the URL and %2$s the body. The callback fires once the request finishes
     * (readyState 4), including for network failures, which report status 0.
     */
    private static final String POST_DATA_SCRIPT = "javascript:(function (){var xhr = new XMLHttpRequest();\n" +
            "xhr.open(\"POST\", \"%1$s\", true);\n" +
            "xhr.setRequestHeader(\"Content-type\", \"application/json\");\n" +
            "xhr.onreadystatechange = function () {\n" +
            "    if (xhr.readyState === 4) {\n" +
            "        listener.onResult(xhr.status, xhr.responseText);\n" +
            "    }\n" +
            "};\n" +
            "xhr.send('%2$s');\n" +
            "})();";

    /**
     * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled.
     * For example, it's becomes it\'s.
     */
    public static String sendData(final URL url, String data, final Context context) throws IOException {

        // The data is embedded in a single-quoted JavaScript string literal
        final String javaScript = String.format(POST_DATA_SCRIPT, url.toString(),
                data.replace("\\", "\\\\").replace("'", "\\'"));
        final RequestResultListener listener = new RequestResultListener();

        new Handler(context.getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context, null);
                listener.webView = webView;
                webView.getSettings().setJavaScriptEnabled(true);
                // The bridge name must match the listener.onResult call inside the script.
                webView.addJavascriptInterface(listener, "listener");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webView.loadUrl(javaScript);
                    }
                });
                // The target page loads first and the script is injected once it finishes, so the
                // XMLHttpRequest is sent from that page's own origin.
                webView.loadUrl(url.toString());
            }
        });

        try {
            if (!listener.latch.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new IOException("Timeout connection to server");
            }
        } catch (InterruptedException ex) {
            throw new IOException("Connection to server was interrupted");
        } finally {
            // Posted after the Runnable that made the WebView, so it exists by the time this runs.
            new Handler(context.getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.webView.destroy();
                }
            });
        }

        // Any status other than 200 fails, including 201 or 0. The code travels with the
        // HttpRetryException.
        if (listener.code != HttpURLConnection.HTTP_OK) {
            throw new HttpRetryException("Server return error code " + listener.code, listener.code);
        }

        if (TextUtils.isEmpty(listener.result)) {
            throw new HttpRetryException("Service return empty response", listener.code);
        }

        return listener.result;
    }

    /**
     * Fields are written on the JavaScript bridge thread and read by the caller after await. The
     * latch's countDown and await order those writes before the reads.
     */
    private static class RequestResultListener {
        CountDownLatch latch = new CountDownLatch(1);
        WebView webView;
        String result = null;
        int code;

        @JavascriptInterface
        public void onResult(int code, String result) {
            this.result = result;
            this.code = code;
            latch.countDown();
        }
    }
}
