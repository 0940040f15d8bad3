/*
 * Handles an incoming link. It reads known query parameters into a DeepLinkUser, stores it with
 * SessionStore, and restarts the app at MemberAreaLogin with a flag saying whether a site name
 * came with the link. It then finishes at once, without waiting for any input.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.model.DeepLinkUser;
import com.elviro.utils.LogUtil;

import java.util.Set;

public class DeepLinkActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the whole link from the Intent
        setContentView(R.layout.deeplink);
        final Uri uri = getIntent().getData();
        // Every field starts as an empty string, so parameters absent from the link read as empty
        // rather than null, and the isEmpty check below has a value to test.
        DeepLinkUser deepLinkUser = new DeepLinkUser();
        deepLinkUser.select = "";
        deepLinkUser.sitename = "";
        deepLinkUser.connID = "";
        deepLinkUser.name = "";
        deepLinkUser.number = "";
        Set<String> names = uri.getQueryParameterNames();
        try {
            // Parameter names match case-sensitively, and any other parameter is ignored.
            for (String name : names) {
                String value = uri.getQueryParameter(name);
                if (name.equals("Select")) {
                    deepLinkUser.select = value;
                } else if (name.equals("Sitename")) {
                    deepLinkUser.sitename = value;
                } else if (name.equals("connID")) {
                    deepLinkUser.connID = value;
                } else if (name.equals("name")) {
                    deepLinkUser.name = value;
                } else if (name.equals("number")) {
                    deepLinkUser.number = value;
                }




            }
        } catch (Exception e) {
            LogUtil.e("Error", e);
        }
        boolean fromDeeplink = false;
        if (!deepLinkUser.sitename.isEmpty()){
            fromDeeplink = true;
        }

        SessionStore.saveDeepLinkUser(DeepLinkActivity.this, deepLinkUser);
        Intent intent = new Intent(DeepLinkActivity.this, MemberAreaLogin.class);
        // CLEAR_TASK together with NEW_TASK removes the screens already open, so the login screen
        // becomes the only one in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromDeeplink",fromDeeplink);
        DeepLinkActivity.this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        finish();

    }
}
