/*
 * Small helpers used around network work: a modal alert whose message is rendered as HTML, a check
 * for an active connected network, and a quiet close for streams. None of them keeps state between
 * calls.
 */
package com.elviro.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;

import java.io.Closeable;
import java.io.IOException;

public class NetUtils {
    public static void showAlert(final Context context, String title, String message) {

        // The AlertBox style and the transparent window background let the dialog_alert_new layout
        // draw its own box without the default frame.
        final Dialog popupDialog = new Dialog(context, R.style.AlertBox);
        popupDialog.setContentView(R.layout.dialog_alert_new);
        popupDialog.setCancelable(false);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView = popupDialog.findViewById(R.id.title);
        // LinkMovementMethod makes any anchor links in the HTML message tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The two-argument fromHtml exists only from API 24 (N), so older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml("<p>" + message + "</p>",
                    Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml("<p>" + message + "</p>"));
        }

        // layout_cancel is the dialog's close control, and tapping it just dismisses the dialog.
        RelativeLayout btnCancel = popupDialog.findViewById(R.id.layout_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come first; a network that exists but is not yet connected also yields false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Closes a feed's stream once it has been read, or when reading it failed. A null stream, from
     * a connection that never opened, and a failure to close are both ignored.
     */
    public static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
