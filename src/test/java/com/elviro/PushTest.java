/*
 * Robolectric tests of push handling: registering the device after a member or guest session
 * exists, storing each push for the right audience, keeping badge counts, and opening the app from
 * a notification. A push is simulated in two steps. push() sends the GCM receive broadcast and
 * idles the main looper so the manifest receiver runs. runStartedService() then takes the service
 * start that Robolectric recorded, checks that it targets GCMIntentService, and runs it
 * synchronously. A simulated push has no effect until that second step runs.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elviro.activity.MemberAreaLogin;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.db.CacheDB;
import com.elviro.model.Alert;
import com.elviro.model.DeepLinkUser;
import com.elviro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

public class PushTest extends AppTestBase {

    /**
     * The first push arrives while the home screen is in the foreground, and the second after it
     * is paused and stopped. Only the background push is expected to post a notification, and
     * tapping that notification must reopen the login screen with finishAll set.
     */
    @Test
    public void j13_pushRegistersStoresAlertNotifiesAndOpensApp() throws Exception {
        savedMember();
        ActivityController<NewMemberAreaActivity> home = Robolectric.buildActivity(NewMemberAreaActivity.class).setup();
        // The service start recorded while the home screen was set up is what sends the
        // registration request.
        runStartedService();
        waitFor("registration saved", () -> SessionStore.restoreIsSaveDeviceId(app()));
        // get(0) is the first request the stub server received at that path.
        Map<String, String> sent = StubServer.received("/register_android.php").get(0);
        assertEquals("1001", sent.get("distributionid"));
        assertTrue(!sent.get("gcmregistrationid").isEmpty() && !sent.containsKey("guestSitename"));

        push("Team call tonight", "1");
        TextView badge = (TextView) home.get().findViewById(R.id.text_message_count);
        waitFor("badge 1", () -> badge.getText().toString().equals("1"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero notifications: while the home screen is resumed, a push only updates the badge
        // text.
        assertEquals(0, shadowOf(nm).size());

        home.pause().stop();
        push("Rally on Friday", "1");
        List<Alert> alerts = CacheDB.restoreAllAlerts(app()).data;
        // Index 1 is the second stored alert; the first push took index 0.
        assertEquals("Rally on Friday", alerts.get(1).message);
        assertEquals("1001", alerts.get(1).repID);
        // The count of 2 includes the push that arrived while the app was in the foreground.
        assertEquals(2, SessionStore.restoreIsBadgeCount(app()));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // Sending the PendingIntent stands in for the user tapping the notification.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberAreaLogin.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("finishAll", false));
    }

    /**
     * The deep link is stored in SessionStore and also set on the static Shared field. The guest
     * registration must carry the link's sitename and CONN fields and no distributionid.
     */
    @Test
    public void guestRegistrationAfterDeepLinkSendsSitenameAndConnection() {
        DeepLinkUser link = new DeepLinkUser();
        link.sitename = "member1001";
        link.connID = "5001";
        link.name = "Ann Lee";
        link.number = "+15550100777";
        link.select = "HEALTH";
        SessionStore.saveDeepLinkUser(app(), link);
        Shared.deepLinkUser = link;
        savedGuest(true);
        start(NewGuestHealthActivity.class, new Intent(app(), NewGuestHealthActivity.class).putExtra("fromDeeplink", true));
        runStartedService();
        waitFor("guest registration saved", () -> SessionStore.restoreIsSaveDeviceIdGuest(app()));
        Map<String, String> sent = StubServer.received("/register_android.php").get(0);
        assertEquals("member1001", sent.get("guestSitename"));
        assertNull(sent.get("distributionid"));
        assertEquals("5001", sent.get("CONNid"));
        assertEquals("Ann Lee", sent.get("CONN_name"));
        assertEquals("+15550100777", sent.get("CONN_phone"));
        assertEquals("HEALTH", sent.get("CONN_INTEREST"));
    }

    /**
     * repID "1" marks a member push and "0" a guest push. Each session type must keep only its own
     * kind. A stored guest alert takes the guest's sitename as its repID and counts only toward
     * the guest badge.
     */
    @Test
    public void pushIsKeptOnlyForItsAudience() {
        savedGuest(true);
        push("For members", "1");
        // With nothing stored, both restore calls return null rather than an empty list.
        assertNull(CacheDB.restoreAllAlerts(app()));
        assertNull(CacheDB.restoreGuestAlerts(app()));
        push("For guests", "0");
        Alert alert = CacheDB.restoreGuestAlerts(app()).data.get(0);
        assertEquals("For guests", alert.message);
        assertEquals("member1001", alert.repID);
        assertTrue(alert.isNew);
        assertEquals(1, SessionStore.restoreIsGuestBadgeCount(app()));
        assertEquals(0, SessionStore.restoreIsBadgeCount(app()));

        savedMember();
        push("For guests again", "0");
        // The count is still 1, so the guest push sent after switching to a member session was not
        // stored.
        assertEquals(1, CacheDB.restoreGuestAlerts(app()).data.size());
        assertNull(CacheDB.restoreAllAlerts(app()));
    }

    /** Delivers a push as GCM does: a broadcast to the manifest's receiver, which starts the app's service. */
    private static void push(String message, String repId) {
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("repID", repId));
        // Idling delivers the broadcast, which lets the receiver record its service start before
        // runStartedService reads it.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /**
     * Robolectric records startService calls without running them. handleIntent runs the service's
     * work on the test thread.
     */
    private static void runStartedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }
}
