/*
 * Tests the member area's message flows: inviting a contact by SMS from a web template, declining
 * to confirm a send, adding, sending, editing and deleting a custom message, and sending an SMS
 * directly through an EventBus event. customerBob runs before each test and sets up Bob in two
 * places, on the phone with one number and in the cache with an older one, so checks can show
 * which number the app uses. Each test drives real activities, then inspects the intent handed to
 * the SMS app, the requests recorded by StubServer and what CacheDB stores. send and answer wrap
 * the tap-a-template and "Was the message sent?" steps that the first two tests share.
 */
package com.elviro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.elviro.activity.CustomMessageActivity;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.activity.MessageRss;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.model.MessageRssItem;
import com.elviro.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class MessagesTest extends AppTestBase {

    /**
     * Shared fixture contact. customerBob saves it with the old number and then gives it the
     * phone's number, so assertions against bob.number expect the phone's number.
     */
    private final Contact bob = new Contact();

    /** Bob is on the phone and saved (with his old number) as a customer whose lead is 7093. */
    @Before
    public void customerBob() {
        savedMember();
        // PhoneContacts must be installed before add, because add inserts through the content
        // resolver and reaches PhoneContacts only once it is registered under the contacts
        // authority.
        PhoneContacts.install();
        PhoneContacts.add("2", "Bob Stone", "+1 (234) 567-8900", Phone.TYPE_MOBILE);
        bob.id = "2";
        bob.name = "Bob Stone";
        // Cached with a different number from the phone's, so the test can tell which of the two
        // the app ends up using.
        bob.number = "+1 555 000 0000";
        bob.status = "CUSTOMER";
        bob.CONNid = "7093";
        ContactsData data = new ContactsData();
        data.data = new ArrayList<>(Collections.singletonList(bob));
        CacheDB.saveAllContacts(data, app());
        // Set after the save so that the fixture holds the phone's number that the tests expect.
        bob.number = "+1 (234) 567-8900";
    }

    @Test
    public void j23_smsInviteFromWebTemplateWithEncodedLinkConfirmedSent() {
        MemberAreaProspector prospector = start(MemberAreaProspector.class);
        // Polls until the first cached contact carries the phone's number. This shows the
        // prospector has merged the phone contacts into the cache before the row is tapped.
        waitFor("the contacts", () -> CacheDB.restoreAllContacts(app()).data.get(0).number.equals(bob.number));
        click(prospector, R.id.layout_customer);
        rowShowing(prospector, R.id.list_view, R.id.text_name, "Bob Stone").findViewById(R.id.layout_invite).performClick();
        Intent open = nextStarted(prospector);
        assertTrue(open.getBooleanExtra("customerMessage", false));
        // Starts MessageRss from the exact intent the prospector launched, so it receives the same
        // extras.
        MessageRss rss = start(MessageRss.class, open);
        Intent sms = send(rss, "Try the products (US)");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the phone's number, not to the older number that was cached.
        assertEquals("smsto:+1 (234) 567-8900", sms.getDataString());
        // Compared exactly, so any change in how the template fills in the first name and the two
        // links fails here.
        assertEquals("Hi Bob, it is member1001. Have a look at the products I use every day: "
                + "http://apps.example/xsduyassayaruinexzdss\nhttp://member1001.member-shop.example/find.php?c=xsdu",
                sms.getStringExtra("sms_body"));
        // Confirming the send is what triggers the report to the server and the updates to the
        // cache.
        answer(rss, sms, AlertDialog.BUTTON_POSITIVE);
        waitFor("SMS=Y for lead 7093", () -> smsReported());
        assertTrue(CacheDB.restoreAllContacts(app()).data.get(0).isMessageSent);
        MessageRssItem history = CacheDB.restoreMessages(app()).data.get(0);
        // num and contactID are joined into one string, so a mismatch in either field prints both
        // values. The "2" matches bob.id.
        assertEquals("1 2", history.num + " " + history.contactID);
    }

    @Test
    public void unconfirmedSmsIsNotRecordedAndTildesLeaveTheTemplate() {
        // The contact is set on the static field before start, which skips the prospector step
        // used in the first test.
        MessageRss.contact = bob;
        MessageRss rss = start(MessageRss.class, new Intent(app(), MessageRss.class).putExtra("customerMessage", true));
        Intent sms = send(rss, "Free sample (US)");
        // Compared exactly, so any marker text left behind from the template would fail this
        // check.
        assertEquals("Hi Bob, would you like a free sample?\nhttp://member1001.member-shop.example/app_sample.php?c=xsdu",
                sms.getStringExtra("sms_body"));
        answer(rss, sms, AlertDialog.BUTTON_NEGATIVE);
        // Answering no leaves no message history at all, so restoreMessages returns null rather
        // than an empty list.
        assertNull(CacheDB.restoreMessages(app()));
    }

    @Test
    public void j24_customMessageAddedSentEditedAndDeleted() {
        MessageRss.contact = bob;
        MessageRss rss = start(MessageRss.class);
        click(rss, R.id.layout_custom_messages);
        click(rss, R.id.layout_add_new);
        CustomMessageActivity add = rotated(CustomMessageActivity.class, nextStarted(rss));
        type(add, R.id.edit_title, "Lunch");
        type(add, R.id.edit_message, "Lunch at noon?");
        // Appends the app-link marker to the message. The stored description below still holds the
        // marker, and the sent body has a link in its place.
        click(add, R.id.layout_insert_wealth_app_link);
        click(add, R.id.layout_add);
        // Saving a new custom message closes the editor.
        assertTrue(add.isFinishing());
        assertEquals("Lunch at noon? http://apps.example/~~ENCRYPTED-repId-y-mobilenumber~~ ",
                CacheDB.restoreCustomMessages(app()).data.get(0).description);
        // The custom message is tied to Bob's id.
        assertEquals("2", CacheDB.restoreCustomMessages(app()).data.get(0).contactID);
        custom(rss, "Lunch").findViewById(R.id.layout_main).performClick();
        String body = nextStarted(rss).getStringExtra("sms_body");
        assertEquals("Lunch at noon? http://apps.example/xsduyassayaruinexzdss ", body);

        custom(rss, "Lunch").findViewById(R.id.layout_edit).performClick();
        CustomMessageActivity edit = rotated(CustomMessageActivity.class, nextStarted(rss));
        // When editing, the form opens already filled with the saved title.
        assertEquals("Lunch", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
        type(edit, R.id.edit_title, "Lunch today");
        click(edit, R.id.layout_add);
        // The edit replaces the title of the existing entry rather than adding a second one.
        assertEquals("Lunch today", CacheDB.restoreCustomMessages(app()).data.get(0).title);

        custom(rss, "Lunch today").findViewById(R.id.layout_delete).performClick();
        // Confirms the delete question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the click, so the deletion and the list refresh
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheDB.restoreCustomMessages(app()).data.isEmpty());
        assertEquals(View.VISIBLE, rss.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void directSmsAsksToSendSmsAndAFailedSendLeavesNoDialog() {
        MessageRss.contact = bob;
        MessageRss rss = start(MessageRss.class);
        // Waits for the templates to load, so that MessageRss has finished starting before the
        // event is posted.
        waitFor("the templates", () -> !rowTexts(rss, R.id.list_messages, R.id.text_title).isEmpty());
        EventBus.getDefault().post(new MessageRss.SendMessageEvent("+12345678900", "Hi Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the SEND_SMS permission, the direct send asks for that permission alone.
        assertArrayEquals(new String[] {Manifest.permission.SEND_SMS}, shadowOf(rss).getLastRequestedPermission().requestedPermissions);

        shadowOf((Application) app()).grantPermissions(Manifest.permission.SEND_SMS);
        // With the permission granted, an empty number makes the send fail.
        EventBus.getDefault().post(new MessageRss.SendMessageEvent("", "Hi Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please try again later!", alertText());
        // The failure alert is the latest dialog, so every dialog shown so far is checked to make
        // sure none of them is a progress dialog still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** Taps the web template with this title and returns what it hands to the SMS app. */
    private static Intent send(MessageRss rss, String title) {
        // The templates arrive asynchronously, so the test waits for the title before tapping that
        // row's main layout. nextStarted then returns the intent the tap launched.
        waitFor("the templates", () -> rowTexts(rss, R.id.list_messages, R.id.text_title).contains(title));
        rowShowing(rss, R.id.list_messages, R.id.text_title, title).findViewById(R.id.layout_main).performClick();
        return nextStarted(rss);
    }

    /** Comes back from the SMS app and answers "Was the message sent?". */
    private static void answer(MessageRss rss, Intent sms, int button) {
        // Delivers RESULT_OK for the SMS intent as if the SMS app had returned. This makes
        // MessageRss ask its question, so the latest alert must be that question.
        shadowOf(rss).receiveResult(sms, Activity.RESULT_OK, null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Was the message sent?", shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idle runs the posted work, the main clock is moved forward 100 ms so short delayed
        // tasks also run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean smsReported() {
        // True if any request to tf_prospector.php carried SMS=Y for lead 7093 with rid 1001.
        // Scanning every request means the order and any other calls do not matter.
        for (Map<String, String> request : StubServer.received("tf_prospector.php")) {
            if ("Y".equals(request.get("SMS")) && "7093".equals(request.get("CONNid")) && "1001".equals(request.get("rid"))) {
                return true;
            }
        }
        return false;
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Also moves the cursor to the end of the text, where typing would leave it.
        field.setSelection(text.length());
    }

    private static View custom(MessageRss rss, String title) {
        // Finds the row in list_messages by its title, the same lookup send uses.
        return rowShowing(rss, R.id.list_messages, R.id.text_title, title);
    }
}
