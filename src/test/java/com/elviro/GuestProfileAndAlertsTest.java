/*
 * Tests the guest profile screen and the guest alerts list. On the profile, the tests call, text
 * and order, and they use the next-step links. On the alerts list, the tests read alerts, follow
 * the links inside them and clear them. Alerts are written to CacheDB before a screen starts, and
 * assertions read CacheDB and the badge count on the Health screen afterwards. followLink holds
 * the steps shared by the link tests: open the detail dialog, tap its first link, then dismiss the
 * dialog.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.activity.GuestAlerts;
import com.elviro.activity.GuestOrderActivity;
import com.elviro.activity.JoinTheTeamLayout;
import com.elviro.activity.ListVideos;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.ProfileActivityGuest;
import com.elviro.db.CacheDB;
import com.elviro.fragment.MessageDialogFragment;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.MemberUser;
import com.elviro.utils.LinksUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class GuestProfileAndAlertsTest extends AppTestBase {

    @Test
    public void j11_guestProfileCallsTextsOrdersAndNextStep() throws Exception {
        // Call and SMS permissions are granted up front, so the call and text buttons act at once
        // instead of asking for permission.
        savedGuest(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        ActivityController<ProfileActivityGuest> screen = Robolectric.buildActivity(ProfileActivityGuest.class).setup();
        ProfileActivityGuest profile = screen.get();
        assertEquals("Member 1001", text(profile, R.id.text_member_name));
        assertEquals("member1001", text(profile, R.id.text_sitename));
        click(profile, R.id.button_call);
        Intent call = nextStarted(profile);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550101001", call.getDataString());

        click(profile, R.id.button_send_text);
        // Runs the pending fragment transaction so that the "Message" dialog fragment can be found
        // by tag.
        profile.getFragmentManager().executePendingTransactions();
        Dialog first = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("Message")).getDialog();
        // Turned while the dialog shows, after the system has dropped the app's statics.
        MessageDialogFragment.contact = null;
        // Recreating the activity must dismiss the old dialog and restore a working one. Because
        // contact was cleared, the send below shows the restored fragment still gets the number
        // some other way.
        profile = screen.recreate().get();
        assertTrue(shadowOf(first).hasBeenDismissed());
        profile.getFragmentManager().executePendingTransactions();
        View message = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("Message")).getView();
        ((EditText) message.findViewById(R.id.edit_message)).setText("Hello, please call me");
        message.findViewById(R.id.layout_send).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550101001", sms.getDestinationAddress());
        assertEquals("Hello, please call me", sms.getText());
        // Fires the SMS sent intent with RESULT_OK, as the radio would. After the looper runs, the
        // screen reacts with a success toast.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());

        // The order and next-step buttons each reveal a panel whose rows are then tapped, so each
        // pair of clicks must keep this order.
        click(profile, R.id.button_order);
        click(profile, R.id.layout_order_products);
        assertTrue(nextStarted(profile).getDataString().startsWith("https://member1001.member-shop.example/app_order.php?"));
        click(profile, R.id.layout_request_sample);
        assertEquals(GuestOrderActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        click(profile, R.id.button_next_step);
        click(profile, R.id.layout_get_started);
        assertTrue(nextStarted(profile).getDataString().startsWith("https://member1001.member-shop.example/app_join.php?"));
        click(profile, R.id.layout_free_consul);
        assertEquals("https://www.group-portal.example/schedule/member1001", nextStarted(profile).getDataString());
    }

    @Test
    public void profileOrderGates_sampleNeedsYesAndKoreanIsRefused() {
        MemberUser guest = savedGuest(true);
        guest.sampleRequest = "NO";
        // Saves the guest again after the sample flag is changed, so the stored guest carries "NO"
        // and not only this object.
        SessionStore.saveFusionUser(app(), guest);
        ProfileActivityGuest profile = start(ProfileActivityGuest.class);
        click(profile, R.id.button_order);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_order_products).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_request_sample).getVisibility());

        SessionStore.isSaveLanguage(app(), "한국어");
        ProfileActivityGuest korean = start(ProfileActivityGuest.class);
        click(korean, R.id.button_order);
        assertEquals("한국어에 액세스 할 수 없습니다", alertText());
        // For Korean the order panel stays hidden after the refusal alert.
        assertEquals(View.GONE, korean.findViewById(R.id.layout_guest_order).getVisibility());
    }

    /**
     * Seeds three alerts, one of them for a different member. Only the two for member1001 are
     * listed, and the newest is shown first. The badge falls from 2 to 1 when one alert is read,
     * then to 0 when all are cleared.
     */
    @Test
    public void j12_guestAlertsReadOneFollowItsLinkAndClearAll() {
        savedGuest(true);
        saveAlerts(alert("member1001", "Welcome to the team"), alert("member1002", "Not for this guest"),
                alert("member1001", "Meet us at [Applink.guest.jointeam] today"));
        SessionStore.saveIsGuestBadgeCount(app(), 2);
        NewGuestHealthActivity health = start(NewGuestHealthActivity.class);
        assertEquals("2", text(health, R.id.text_message_count));
        click(health, R.id.layout_alerts);
        GuestAlerts alerts = start(GuestAlerts.class, nextStarted(health));
        assertEquals(2, rowCount(alerts, R.id.list_items));
        // The [Applink.guest.jointeam] token in the message is shown as the words "Join The Team".
        assertEquals("Meet us at Join The Team today", ((TextView) alertRow(alerts, 0).findViewById(R.id.text_title)).getText().toString());

        Intent join = followLink(alerts, 0, "Join The Team");
        assertEquals(JoinTheTeamLayout.class.getName(), join.getComponent().getClassName());
        assertEquals(LinksUtil.getJoinTheTeamGuest("member1001", app()), join.getStringExtra("url"));
        assertEquals("1", text(health, R.id.text_message_count));
        // The alert read through row 0 is the third one stored, so index 2 in CacheDB loses its
        // new flag.
        assertFalse(CacheDB.restoreGuestAlerts(app()).data.get(2).isNew);

        click(alerts, R.id.layout_delete_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete all removes only this guest's alerts, so member1002's alert is left as the only
        // entry.
        assertEquals("Not for this guest", CacheDB.restoreGuestAlerts(app()).data.get(0).message);
        assertEquals(1, CacheDB.restoreGuestAlerts(app()).data.size());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.layout_empty_view).getVisibility());
        assertEquals("0", text(health, R.id.text_message_count));
    }

    /**
     * The list is newest first, so position 0 is the fourth alert saved (the plain URL), position
     * 1 is training, position 2 is team gear, and position 3 has no link and starts nothing.
     */
    @Test
    public void alertLinksOpenByTheirKind() {
        savedGuest(true);
        saveAlerts(alert("member1001", "No link in this one"), alert("member1001", "Gear in [Applink.members.teamgear] now"),
                alert("member1001", "Watch [Applink.members.training] first"), alert("member1001", "Read [https://www.site.example/news] today"));
        GuestAlerts alerts = start(GuestAlerts.class);
        assertEquals("https://www.site.example/news", followLink(alerts, 0, "https://www.site.example/news").getDataString());
        Intent training = followLink(alerts, 1, "Members Training");
        assertEquals(ListVideos.class.getName(), training.getComponent().getClassName());
        assertEquals(LinksUtil.getTrainingMember(app()), training.getStringExtra("rssurl"));
        assertEquals("http://shop.example/", followLink(alerts, 2, "Members Team Gear").getStringExtra("url"));
        assertNull(followLink(alerts, 3, null));
    }

    /** Opens an alert's detail, taps its link if it has one (the linked words must be linkText) and returns what it started. */
    private static Intent followLink(GuestAlerts alerts, int position, String linkText) {
        // Tapping the row's main layout opens the "Alert" detail dialog, which is then found by
        // tag once pending transactions run.
        alertRow(alerts, position).findViewById(R.id.layout_main).performClick();
        alerts.getFragmentManager().executePendingTransactions();
        DialogFragment detail = (DialogFragment) alerts.getFragmentManager().findFragmentByTag("Alert");
        TextView text = detail.getView().findViewById(R.id.text_alert);
        Spanned shown = (Spanned) text.getText();
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        Intent started = null;
        // Only the first clickable span is checked and tapped, so each alert here holds at most
        // one link.
        if (links.length > 0) {
            assertEquals(linkText, shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
            links[0].onClick(text);
            started = nextStarted(alerts);
        }
        detail.dismiss();
        // Dismissing the dialog and running the pending transaction clears the "Alert" tag, so the
        // next call finds its own dialog.
        alerts.getFragmentManager().executePendingTransactions();
        // Ties linkText to the result: null means the alert must have no link, and any other text
        // means it must have one.
        assertEquals(linkText == null, links.length == 0);
        return started;
    }

    private static View alertRow(GuestAlerts alerts, int position) {
        return row(alerts, R.id.list_items, position);
    }

    private static void saveAlerts(Alert... saved) {
        AlertData data = new AlertData();
        data.data = new ArrayList<>(Arrays.asList(saved));
        CacheDB.saveGuestAlerts(data, app());
        // Runs queued main-thread work after the save, so a screen started next sees the stored
        // alerts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
