/*
 * Walks the member setup wizard, steps one to eight with the step 3.5 ticket between three and
 * four, as the saved member 1001. Each step is started by hand from the intent the previous one
 * fired, and the tests check which step follows, what StubServer received at tf_wizard_steps.php,
 * tf_prospector.php and tf_event_ticket.php, the contacts stored in CacheDB and the SessionStore
 * flags. The private helpers turn a user's taps, calls and swipes into clicks, intents and touch
 * events, and wait until the app's background work shows up before the next check.
 */
package com.elviro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.SimpleCallActivity;
import com.elviro.activity.WizardEightActivity;
import com.elviro.activity.WizardFiveActivity;
import com.elviro.activity.WizardFourActivity;
import com.elviro.activity.WizardOneActivity;
import com.elviro.activity.WizardSevenActivity;
import com.elviro.activity.WizardSixActivity;
import com.elviro.activity.WizardThreeActivity;
import com.elviro.activity.WizardThreePointFiveActivity;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.model.WebinarsItem;
import com.elviro.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class WizardTest extends AppTestBase {

    /**
     * JUnit runs AppTestBase's freshApp first, so the member is saved into a reset app; the
     * contacts test later narrows these grants to make the step ask.
     */
    @Before
    public void member() {
        savedMember();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        PhoneContacts.install();
    }

    @Test
    public void j25_wizardWalksStepsOneToEightReportingEach() throws Exception {
        // Step one moves on through layout_green_right, each later step through layout_next.
        Activity step = next(start(WizardOneActivity.class), R.id.layout_green_right);
        List<String> reported = new ArrayList<>();
        // The wizard reports each step as the member leaves it, 3.5 coming between 3 and 4. The
        // wait compares the whole list of reported steps, so a missing, repeated or out-of-order
        // report never matches and the wait times out.
        for (String previous : new String[] {"1", "2", "3", "3.5", "4", "5", "6", "7"}) {
            reported.add(previous);
            waitFor("step " + previous + " reported", () -> sent("tf_wizard_steps.php", "step").equals(reported));
            step = next(step, R.id.layout_next);
        }
        // Leaving step seven reaches step eight, which goes home with goToNewProspector, marks
        // itself done and sends "8" as the ninth report; index 8 is that request, and it carries
        // the member's repId.
        assertTrue(step instanceof NewMemberAreaActivity);
        assertTrue(step.getIntent().getBooleanExtra("goToNewProspector", false));
        assertTrue(SessionStore.restoreIsWizardStepEightDone(app()));
        reported.add("8");
        waitFor("step 8 reported", () -> sent("tf_wizard_steps.php", "step").equals(reported));
        assertEquals("1001", StubServer.received("tf_wizard_steps.php").get(8).get("rid"));
    }

    @Test
    public void stepThreePointFiveShowsTheEventTicket() {
        // The ticket is fetched when the screen opens, so the checks wait until the title shows
        // the server's event.
        Activity ticket = start(WizardThreePointFiveActivity.class);
        TextView title = ticket.findViewById(R.id.title);
        waitFor("the event", () -> title.getText().toString().equals("Spring Rally"));
        assertEquals("Denver, CO", ((TextView) ticket.findViewById(R.id.location)).getText().toString());
        assertEquals("$99", ((TextView) ticket.findViewById(R.id.prize)).getText().toString());
        click(ticket, R.id.layout_bottom_purchase);
        // The purchase button opens the event's page through an intent with its URL as data.
        assertEquals("http://www.group-tickets.example/home.php?event=spring-rally", nextStarted(ticket).getDataString());
    }

    @Test
    public void stepThreeFeedWithoutAVideoUrlShowsTheError() {
        // Waits until the first feed has set a video, so the two results posted next are handled
        // after that load.
        Activity three = start(WizardThreeActivity.class);
        waitFor("the feed's video", () -> shadowOf((VideoView) three.findViewById(R.id.video_view)).getVideoURIString() != null);
        WebinarsItem untitled = new WebinarsItem();
        untitled.title = "Coming soon";
        // An empty feed and a feed whose one item has a title but no video URL must both show the
        // load error; the dialog is dismissed before the next round reads the latest one.
        for (List<WebinarsItem> feed : Arrays.asList(new ArrayList<WebinarsItem>(), Collections.singletonList(untitled))) {
            EventBus.getDefault().post(new WizardThreeActivity.WebinarListResult(new ArrayList<>(feed)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Cannot Load Video..", alertText());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void contactStepsNeedFiveChosenOrAllListed() {
        // Six phone contacts, Ann to Fay, each with a mobile number.
        for (String name : new String[] {"Ann", "Bob", "Cid", "Dee", "Eve", "Fay"}) {
            PhoneContacts.add("id" + name, name, "+1555000" + name, Phone.TYPE_MOBILE);
        }
        // With both permissions denied, step four must ask; readingAllowed checks that it asks for
        // READ_CONTACTS alone and then grants it.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Activity four = readingAllowed(start(WizardFourActivity.class));
        waitFor("the phone's contacts", () -> rowCount(four, R.id.list_view) == 6);
        // Before each of the first five choices next starts nothing; choose waits until the chosen
        // contact is stored with FromWizard.
        for (int i = 0; i < 5; i++) {
            assertNull(nextOrNull(four));
            choose(four, i);
        }
        // Once five are chosen, a tap on a chosen row shows no new dialog, and next opens step
        // five.
        assertChosenRowMovesNothing(four, 0);
        assertEquals(WizardFiveActivity.class.getName(), nextOrNull(four).getComponent().getClassName());
        // READ_CONTACTS is denied again so step six must ask as well; WRITE_CONTACTS stays denied
        // from before.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Activity six = readingAllowed(start(WizardSixActivity.class));
        // Only Fay, left unchosen by step four, is listed, and choosing her, the whole list, lets
        // step six move on.
        waitFor("the contact left", () -> rowCount(six, R.id.list_view) == 1);
        assertNull(nextOrNull(six));
        choose(six, 0);
        assertChosenRowMovesNothing(six, 0);
        assertEquals(WizardSevenActivity.class.getName(), nextOrNull(six).getComponent().getClassName());
        // Six leads reached tf_prospector.php: the five chosen in step four with leadType "1",
        // then Fay from step six with "0".
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "0"), sent("tf_prospector.php", "leadType"));
        assertEquals("Fay", sent("tf_prospector.php", "name").get(5));
    }

    @Test
    public void reachStepsNeedAllReachedOrFive() {
        // Step five moves on once five of its six CUSTOMER contacts are called; step seven, with
        // two ACTIVE contacts, needs both.
        savedContacts("CUSTOMER", 6);
        Activity five = start(WizardFiveActivity.class);
        for (int i = 0; i < 5; i++) {
            assertNull(nextOrNull(five));
            call(five, i, "+155501" + i);
        }
        assertEquals(WizardSixActivity.class.getName(), nextOrNull(five).getComponent().getClassName());
        savedContacts("ACTIVE", 2);
        Activity seven = start(WizardSevenActivity.class);
        call(seven, 0, "+1555010");
        assertNull(nextOrNull(seven));
        call(seven, 1, "+1555011");
        assertEquals(WizardEightActivity.class.getName(), nextOrNull(seven).getComponent().getClassName());
        // Every contact the cache holds must be flagged as called after these calls.
        for (Contact contact : CacheDB.restoreAllContacts(app()).data) {
            assertTrue(contact.isCalled);
        }
    }

    @Test
    public void deckStepEndsAfterTenMoves() {
        savedContacts("ALL", 4);
        // The counter starts at 8, so two counted moves reach 10 and end the step.
        SessionStore.saveIsEightStepCounter(app(), 8);
        Activity eight = start(WizardEightActivity.class);
        // dx -1 flings the top card to the left, which the wait names the customer move; dy 1
        // flings it down, after which next still starts nothing.
        swipe(eight, -1, 0);
        waitFor("the customer", () -> SessionStore.restoreIsEightStepCounter(app()) == 9);
        swipe(eight, 0, 1);
        assertNull(nextOrNull(eight));
        swipe(eight, 1, 0);
        waitFor("the partner", () -> SessionStore.restoreIsEightStepCounter(app()) == 10);
        List<String> statuses = new ArrayList<>();
        for (Contact contact : CacheDB.restoreAllContacts(app()).data) {
            statuses.add(contact.status);
        }
        // Sorted with natural order, so the check ignores the order contacts are stored in.
        statuses.sort(null);
        // Of the four ALL contacts, three leave with ACTIVE, CUSTOMER and DONE, one still ALL; two
        // leads were posted, "1" then "0".
        assertEquals(Arrays.asList("ACTIVE", "ALL", "CUSTOMER", "DONE"), statuses);
        assertEquals(Arrays.asList("1", "0"), sent("tf_prospector.php", "leadType"));
        Intent home = nextOrNull(eight);
        assertEquals(NewMemberAreaActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("stepDone", false));
    }

    @Test
    public void doneStepsAreSkippedWithoutReports() throws Exception {
        // With the first four steps marked done, step one forwards at once with justGo, and four
        // hops (1 to 2, 3, 3.5 and 4) end at step four.
        SessionStore.isWizardStepOneDone(app(), true);
        SessionStore.isWizardStepTwoDone(app(), true);
        SessionStore.isWizardStepThreeDone(app(), true);
        SessionStore.isWizardStepThreeFiveDone(app(), true);
        Activity step = start(WizardOneActivity.class);
        for (int i = 0; i < 4; i++) {
            Intent intent = nextStarted(step);
            assertTrue(intent.getBooleanExtra("justGo", false));
            step = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
        assertTrue(step instanceof WizardFourActivity);
        // Waits for the ticket request so the forwarded steps' network calls have had time to
        // arrive, then checks step four started nothing and no step report was sent.
        waitFor("the ticket", () -> !StubServer.received("tf_event_ticket.php").isEmpty());
        assertNull(shadowOf(step).getNextStartedActivity());
        assertTrue(StubServer.received("tf_wizard_steps.php").isEmpty());
    }

    /**
     * One value per request to the path, in arrival order; null where a request lacks the key.
     */
    private static List<String> sent(String path, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> request : StubServer.received(path)) {
            values.add(request.get(key));
        }
        return values;
    }

    /**
     * Ids are the status plus the index and numbers are "+155501" plus the index, which call()
     * expects, e.g. index 3 gives "+1555013".
     */
    private static void savedContacts(String status, int count) {
        ContactsData data = new ContactsData();
        data.data = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Contact contact = new Contact();
            contact.id = status + i;
            contact.name = "Contact " + i;
            contact.number = "+155501" + i;
            contact.status = status;
            contact.FromWizard = true;
            data.data.add(contact);
        }
        CacheDB.saveAllContacts(data, app());
    }

    /**
     * Taps the button, waits for the intent it fires and starts whichever class that intent names.
     */
    private static Activity next(Activity from, int id) throws Exception {
        click(from, id);
        Intent intent = nextStarted(from);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Earlier queued starts, such as a call screen, are cleared first, so null means this tap on
     * next started nothing.
     */
    private static Intent nextOrNull(Activity step) {
        shadowOf(step).clearNextStartedActivities();
        click(step, R.id.layout_next);
        return shadowOf(step).getNextStartedActivity();
    }

    /** Answers the step's contacts request, which must ask to read them, as a user who allows it. */
    private static Activity readingAllowed(Activity step) {
        String[] asked = shadowOf(step).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked);
        shadowOf((Application) app()).grantPermissions(asked);
        step.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        return step;
    }

    /**
     * Compares dialog identity: a tap on an already chosen row must show no new dialog.
     */
    private static void assertChosenRowMovesNothing(Activity step, int position) {
        Dialog last = ShadowDialog.getLatestDialog();
        row(step, R.id.list_view, position).findViewById(R.id.layout_main).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Counts the FromWizard contacts before the tap and waits for one more, so each choice ends
     * with its lead stored.
     */
    private static void choose(Activity step, int position) {
        final int chosen = chosen();
        row(step, R.id.list_view, position).findViewById(R.id.layout_main).performClick();
        waitFor("the lead", () -> chosen() == chosen + 1);
    }

    private static int chosen() {
        int chosen = 0;
        for (Contact contact : CacheDB.restoreAllContacts(app()).data) {
            chosen += contact.FromWizard ? 1 : 0;
        }
        return chosen;
    }

    /**
     * The confirm screen is checked after a rotation, so its call button must still dial the
     * contact's number once the screen is recreated.
     */
    private static void call(Activity step, int position, String number) {
        row(step, R.id.list_view, position).findViewById(R.id.layout_call).performClick();
        Intent intent = nextStarted(step);
        assertEquals(SimpleCallActivity.class.getName(), intent.getComponent().getClassName());
        SimpleCallActivity confirm = rotated(SimpleCallActivity.class, intent);
        click(confirm, R.id.layout_call);
        assertEquals("tel:" + number, shadowOf(confirm).getNextStartedActivity().getDataString());
    }

    /**
     * A DOWN at the deck's centre and an UP half the deck's size away 500 ms later, with no MOVE
     * between; for dx -1 the UP lands at x = 0, the left edge.
     */
    private static void swipe(Activity step, int dx, int dy) {
        View deck = step.findViewById(R.id.decklayout);
        float x = deck.getWidth() / 2f, y = deck.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP,
                x + dx * deck.getWidth() / 2f, y + dy * deck.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
