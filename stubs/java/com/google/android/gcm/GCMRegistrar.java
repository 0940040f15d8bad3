// Stand-in for the GCM client library (com.google.android.gcm), written from the app's callers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("regId", regId).apply();
        }
        Intent intent = new Intent(GCMBroadcastReceiver.ACTION_REGISTRATION);
        intent.putExtra("registration_id", regId);
        GCMBroadcastReceiver.startAppService(context, intent);
    }
}
