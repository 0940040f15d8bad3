/*
 * Shows a single call row labelled with the static contact's name, or with its number when the
 * name is null, and places a call to that number when the row is tapped. Before dialing, call()
 * posts a CallDone event on the EventBus, choosing WizardSevenActivity or WizardFiveActivity by
 * the fromBusiness intent extra. It then starts ACTION_CALL and finishes. On releases after 5.1,
 * CALL_PHONE is first requested with code 1, and the call continues in onRequestPermissionsResult.
 */
package com.elviro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.model.Contact;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

public class SimpleCallActivity extends BaseActivity {
    /**
     * Must be set before this activity starts. call() dereferences it, and onDestroy clears it
     * unless the activity is only being recreated.
     */
    public static Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_simple_activity);

        TextView nameText = (TextView) findViewById(R.id.text_name);
        RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.layout_call);

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to Android 5.1 the permission is granted at install time, so the call goes
                // straight through.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    call();
                } else {
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                1);
                    } else {
                        call();
                    }
                }
            }
        });
        if (contact != null) {
            if (contact.name != null) {
                nameText.setText("Call " + contact.name);
            } else {
                // With a null name the label reads Call followed by the number.
                nameText.setText("Call " + contact.number);
            }
        } else {
            nameText.setText("");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later launch does not show a stale contact. A rotation keeps it for the
        // instance that replaces this one.
        if (!isChangingConfigurations()) {
            contact = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A denial, or an empty result from an interrupted request, shows an alert instead
                // of placing the call.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    call();
                } else {
                    NetUtils.showAlert(this, "ALERT",
                            "Please allow read contacts permission!");
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                return;
            }
        }
    }

    public void call() {
        // A missing fromBusiness extra counts as false and posts the WizardFiveActivity event; the
        // event is posted before the call is started and the activity finishes.
        boolean fromBusiness = getIntent().getBooleanExtra("fromBusiness", false);
        if (fromBusiness)
            EventBus.getDefault().post(new WizardSevenActivity.CallDone());
        else
            EventBus.getDefault().post(new WizardFiveActivity.CallDone());

        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.number)));
        finish();
    }
}
