/*
 * Tests the prospector screen, which merges phone contacts with cached ones into All, Customer,
 * Business and Done tabs. It also covers the swipe deck, calling, install icons, adding a contact
 * by hand and server errors. The @Before method sets up five phone contacts and three cached ones,
 * so each test starts from the same mix. Status changes are checked three ways: the rows shown,
 * the status CacheDB stores and the requests StubServer received. The deck helpers lay out the
 * activity and feed touch events to the card stack.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.AddNewContactActivity;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.adapter.ActiveContactsAdapter;
import com.elviro.adapter.CustomerContactsAdapter;
import com.elviro.adapter.NewActiveContactsAdapter;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactInstall;
import com.elviro.model.ContactsData;
import com.elviro.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class ProspectorTest extends AppTestBase {

    /** Phone: Ann, Bob, Cara, Dan (no number), Finn. Saved: Bob customer, Cara business, Eve (added by hand) customer. */
    @Before
    public void phoneAndSavedContacts() {
        savedMember();
        // Granted up front, so reading contacts and placing calls go ahead without a permission
        // request.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        PhoneContacts.install();
        PhoneContacts.add("1", "Ann Lee", "+1 555 010 0001", Phone.TYPE_MOBILE);
        PhoneContacts.add("2", "Bob Stone", "+1 (234) 567-8900", Phone.TYPE_MOBILE);
        PhoneContacts.add("3", "Cara Diaz", "+1 555 010 0003", Phone.TYPE_HOME);
        // Dan has no number and is left out of the All tab.
        PhoneContacts.add("4", "Dan Park", null, 0);
        PhoneContacts.add("5", "Finn Roe", "+1 555 010 0005", Phone.TYPE_MOBILE);
        // Bob's cached number differs from his phone number. Eve's id matches no phone contact, so
        // she exists only in the cache.
        saveContacts(contact("2", "Bob Stone", "+1 555 000 0000", "CUSTOMER", "7093"),
                contact("3", "Cara Diaz", "+1 555 010 0003", "ACTIVE", "7095"),
                contact("1700000000000", "Eve Hand", "+1 555 010 0006", "CUSTOMER", "7094"));
    }

    @Test
    public void j17_phoneContactsMergedWithSavedOnesByTabWithSearch() {
        MemberAreaProspector p = open();
        // All lists phone contacts that are not cached and have a number: Ann and Finn.
        assertEquals(Arrays.asList("Ann Lee", "Finn Roe"), shown(p));
        click(p, R.id.layout_customer);
        assertEquals(Arrays.asList("Bob Stone", "Eve Hand"), shown(p));
        // Bob's cached number has been replaced by the one on the phone.
        assertEquals("+1 (234) 567-8900", saved("Bob Stone").number);
        click(p, R.id.layout_business);
        assertEquals(Collections.singletonList("Cara Diaz"), shown(p));
        click(p, R.id.layout_done);
        // The Done tab starts out empty.
        assertEquals(Collections.emptyList(), shown(p));
        click(p, R.id.layout_all);
        ((EditText) p.findViewById(R.id.edit_search)).setText("fi");
        // "fi" matches "Finn Roe" and no other name, which shows the search ignores case.
        assertEquals(Collections.singletonList("Finn Roe"), shown(p));
    }

    @Test
    public void j18_contactMadeCustomerByButtonAndBusinessPartnerOnTheDeck() {
        MemberAreaProspector p = open();
        row(p, "Ann Lee").findViewById(R.id.layout_customer).performClick();
        waitFor("Ann as customer", () -> "CUSTOMER".equals(saved("Ann Lee").status));
        // Ann has moved to Customer, so Finn is the top card of the deck.
        click(p, R.id.layout_sort_contacts);
        assertEquals("Finn Roe", topCard(p));
        // Swiping right by half the width makes Finn a business partner.
        swipe(p, 0.5f, 0);
        waitFor("Finn as business partner", () -> "ACTIVE".equals(saved("Finn Roe").status));
        assertLead(saved("Ann Lee"), "1");
        // Each move creates a lead: Ann as leadType 1, Finn as leadType 0.
        assertLead(saved("Finn Roe"), "0");
        click(p, R.id.layout_all);
        // Both All contacts have moved out, so the All tab is empty.
        assertEquals(Collections.emptyList(), shown(p));
    }

    @Test
    public void j19_contactMarkedDoneAndMovedBack() {
        MemberAreaProspector p = open();
        row(p, "Ann Lee").findViewById(R.id.layout_done).performClick();
        click(p, R.id.layout_customer);
        row(p, "Bob Stone").findViewById(R.id.layout_done).performClick();
        // Only Bob has a lead, and marking him done reports DEL=Y for 7093.
        waitFor("DEL=Y for Bob", () -> sent("DEL", "7093"));
        click(p, R.id.layout_sort_contacts);
        assertEquals("Finn Roe", topCard(p));
        // Swiping down by half the height marks Finn done.
        swipe(p, 0, 0.5f);
        click(p, R.id.layout_done);
        // The Done tab now lists all three contacts, sorted by name.
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Finn Roe"), shown(p));
        click(p, R.id.layout_sort_contacts);
        assertEquals(1, ((ViewGroup) p.findViewById(R.id.layout_deck)).getChildCount());
        click(p, R.id.layout_done);
        assertEquals("DONE", saved("Bob Stone").status);
        assertEquals("DONE", saved("Finn Roe").status);
        row(p, "Bob Stone").findViewById(R.id.layout_customer).performClick();
        row(p, "Finn Roe").findViewById(R.id.layout_business).performClick();
        waitFor("Finn back as business partner", () -> "ACTIVE".equals(saved("Finn Roe").status));
        assertLead(saved("Finn Roe"), "0");
        // Ann had no lead before. Moving her back to Customer creates one with leadType 1.
        row(p, "Ann Lee").findViewById(R.id.layout_customer).performClick();
        waitFor("Ann back as customer", () -> "CUSTOMER".equals(saved("Ann Lee").status));
        assertLead(saved("Ann Lee"), "1");
        assertEquals("CUSTOMER", saved("Bob Stone").status);
        assertEquals(Collections.emptyList(), shown(p));
        click(p, R.id.layout_customer);
        // Moving Ann and Bob back leaves Customer with Ann, Bob and Eve, and All empty.
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Eve Hand"), shown(p));
    }

    @Test
    public void j20_callContactFoundBySearch() {
        MemberAreaProspector p = open();
        click(p, R.id.layout_customer);
        ((EditText) p.findViewById(R.id.edit_search)).setText("eve");
        // The search narrows the Customer tab to Eve, and her call button is tapped.
        row(p, "Eve Hand").findViewById(R.id.layout_call).performClick();
        Intent call = nextStarted(p);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the cached number.
        assertEquals("tel:+1 555 010 0006", call.getDataString());
        assertTrue("Eve, the contact shown, is marked called", saved("Eve Hand").isCalled);
        // Only the contact who was called is marked as called.
        assertFalse(saved("Bob Stone").isCalled);
    }

    @Test
    public void j21_installsOfCustomersAndBusinessPartnersWithDate() throws Exception {
        // Brackets the registrations in whole seconds so the install time shown later can be
        // checked against them.
        long before = System.currentTimeMillis() / 1000;
        new URL("http://push-service.example/register_android.php?CONNid=7094&deviceOS=iOS").openStream().close();
        // Registering with an empty deviceOS later shows Cara with the Android icon.
        new URL("http://push-service.example/register_android.php?CONNid=7095&deviceOS=").openStream().close();
        long after = System.currentTimeMillis() / 1000;
        MemberAreaProspector p = open();
        click(p, R.id.layout_customer);
        waitFor("Eve's Apple icon", () -> visible(row(p, "Eve Hand"), R.id.button_apple));
        // The Customer tab asks about its leads in one JSON array: Bob's 7093 and Eve's 7094.
        assertEquals("[\"7093\",\"7094\"]", StubServer.received("tf_app_installs.php").get(0).get("CONNidArray"));
        // Bob registered nothing, so no icon is shown for him.
        assertFalse(visible(row(p, "Bob Stone"), R.id.button_apple) || visible(row(p, "Bob Stone"), R.id.button_android));
        p.processInstalls(null); // what a failed check delivers: the icons stay
        row(p, "Eve Hand").findViewById(R.id.button_apple).performClick();
        String text = alertText().replace("The user installed the app last ", "");
        // The alert shows the install time as yyyy-MM-dd HH:mm:ss. Parsed back to seconds, it must
        // fall within the inclusive bracket.
        long shownSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime() / 1000;
        assertTrue(text, shownSeconds >= before && shownSeconds <= after);
        click(p, R.id.layout_business);
        waitFor("Cara's Android icon", () -> visible(row(p, "Cara Diaz"), R.id.button_android));
        // The Business tab sends a second request with only Cara's lead.
        assertEquals("[\"7095\"]", StubServer.received("tf_app_installs.php").get(1).get("CONNidArray"));
    }

    @Test
    public void j22_contactAddedByHand() throws Exception {
        MemberAreaProspector p = open();
        click(p, R.id.layout_add_contact);
        AddNewContactActivity add = start(AddNewContactActivity.class, nextStarted(p));
        click(add, R.id.layout_add);
        // Saving with both fields empty shows this alert and adds nothing.
        assertEquals("Please enter a Name and Phone!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) add.findViewById(R.id.edit_name)).setText("Gil New");
        ((EditText) add.findViewById(R.id.edit_number)).setText("+1 555 010 0007");
        click(add, R.id.layout_add);
        // After saving, a dialog asks which tab to use, and the test chooses Business.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_business).performClick();
        waitFor("Gil on the Business tab", () -> shown(p).contains("Gil New"));
        // Gil is listed after Cara on the Business tab.
        assertEquals(Arrays.asList("Cara Diaz", "Gil New"), shown(p));
        assertTrue(add.isFinishing());
        assertEquals("ACTIVE", saved("Gil New").status);
        assertLead(saved("Gil New"), "0");
        // The tabs are rebuilt from the cache: the deck must still hold each All contact once.
        Field deck = MemberAreaProspector.class.getDeclaredField("sortContacts");
        deck.setAccessible(true);
        // The two entries are Ann and Finn, the contacts left on the All tab.
        assertEquals(2, ((List<?>) deck.get(p)).size());

        // Added from the member area's More menu: the prospector it opens is then rotated.
        NewMemberAreaActivity home = start(NewMemberAreaActivity.class);
        // The event carries a new customer and opens the prospector from the member area.
        EventBus.getDefault().post(new NewMemberAreaActivity.TriggerActiveContact(contact("1700000000001", "Hal More", "+1 555 010 0008", "CUSTOMER", "7101"), true));
        MemberAreaProspector turned = rotated(MemberAreaProspector.class, nextStarted(home));
        waitFor("the contacts", () -> !shown(turned).isEmpty());
        click(turned, R.id.layout_customer);
        // Hal is on the Customer tab of the rotated screen.
        assertEquals(Arrays.asList("Bob Stone", "Eve Hand", "Hal More"), shown(turned));
    }

    @Test
    public void recycledContactRowsShowOnlyTheirOwnInstall() {
        ArrayList<Contact> contacts = new ArrayList<>(Arrays.asList(contact("2", "Bob Stone", "+1 555 000 0000", "CUSTOMER", "7093"),
                contact("3", "Cara Diaz", "+1 555 010 0003", "ACTIVE", "7095"), contact("1", "Ann Lee", "+1 555 010 0001", "CUSTOMER", "7096")));
        // Bob is registered on iOS and Cara as "And". Ann has no install.
        ArrayList<ContactInstall> installs = new ArrayList<>(Arrays.asList(install("7093", "iOS"), install("7095", "And")));
        for (RecyclerView.Adapter adapter : Arrays.asList(new CustomerContactsAdapter(app(), contacts, installs), new NewActiveContactsAdapter(app(), contacts, installs))) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
            // Binding Bob and then Cara into one holder must hide the Apple icon left by Bob's
            // row.
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            assertEquals(Arrays.asList(false, true), Arrays.asList(visible(holder.itemView, R.id.button_apple), visible(holder.itemView, R.id.button_android)));
            adapter.onBindViewHolder(holder, 2);
            // Ann has no install, so binding her clears both icons.
            assertEquals(Arrays.asList(false, false), Arrays.asList(visible(holder.itemView, R.id.button_apple), visible(holder.itemView, R.id.button_android)));
        }
        ActiveContactsAdapter sticky = new ActiveContactsAdapter(app(), contacts, installs);
        // The list adapter reuses the view from position 0 for position 2, Ann, whose OS icon must
        // be hidden.
        View row = sticky.getView(2, sticky.getView(0, null, new FrameLayout(app())), new FrameLayout(app()));
        assertFalse(visible(row, R.id.button_os));
    }

    @Test
    public void serverErrorIsShownAndTheContactStays() {
        Shared.loginUser.repId = "";
        // With an empty repId saved, changing a contact's status fails with the server's error
        // text.
        SessionStore.saveFusionUser(app(), Shared.loginUser);
        MemberAreaProspector p = open();
        row(p, "Ann Lee").findViewById(R.id.layout_customer).performClick();
        waitFor("the error alert", () -> "Missing distributor id".equals(alertText()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Arrays.asList("Ann Lee", "Finn Roe"), shown(p));
        click(p, R.id.layout_sort_contacts);
        String top = topCard(p);
        // The first alert is kept so that the second alert can be told apart from it.
        Dialog first = ShadowDialog.getLatestDialog();
        swipe(p, -0.5f, 0);
        waitFor("the second alert", () -> ShadowDialog.getLatestDialog() != first && "Missing distributor id".equals(alertText()));
        // After the failed swipe the same card is still on top.
        assertEquals(top, topCard(p));
        assertEquals("ALL", saved("Ann Lee").status);
        // The cache keeps Ann as ALL with no lead id.
        assertNull(saved("Ann Lee").CONNid);
    }

    private static MemberAreaProspector open() {
        MemberAreaProspector p = start(MemberAreaProspector.class);
        // Contacts load asynchronously, so the test waits until at least one row is shown.
        waitFor("the contacts", () -> !shown(p).isEmpty());
        return p;
    }

    private static Contact contact(String id, String name, String number, String status, String connId) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        contact.number = number;
        contact.status = status;
        contact.CONNid = connId;
        return contact;
    }

    private static ContactInstall install(String connId, String os) {
        ContactInstall install = new ContactInstall();
        install.connID = connId;
        install.appOS = os;
        install.appInstallDate = "1700000000";
        return install;
    }

    private static void saveContacts(Contact... contacts) {
        ContactsData data = new ContactsData();
        data.data = new ArrayList<>(Arrays.asList(contacts));
        CacheDB.saveAllContacts(data, app());
    }

    private static Contact saved(String name) {
        // Returns the first cached contact with this name, or null if none has it.
        for (Contact contact : CacheDB.restoreAllContacts(app()).data) {
            if (contact.name.equals(name)) {
                return contact;
            }
        }
        return null;
    }

    private static void assertLead(Contact contact, String leadType) {
        // Looks up the lead StubServer recorded for the contact's lead id and checks rid 1001, the
        // lead type, and the contact's name and number.
        Map<String, String> lead = StubServer.lead(contact.CONNid);
        assertEquals(Arrays.asList("1001", leadType, contact.name, contact.number),
                Arrays.asList(lead.get("rid"), lead.get("leadType"), lead.get("name"), lead.get("cellphone")));
    }

    private static boolean sent(String flag, String connId) {
        // True if any tf_prospector.php request set this flag to Y for the lead with rid 1001.
        for (Map<String, String> request : StubServer.received("tf_prospector.php")) {
            if ("Y".equals(request.get(flag)) && connId.equals(request.get("CONNid")) && "1001".equals(request.get("rid"))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> shown(Activity activity) {
        return rowTexts(activity, R.id.list_view, R.id.text_name);
    }

    private static View row(Activity activity, String name) {
        return rowShowing(activity, R.id.list_view, R.id.text_name, name);
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ViewGroup deck(Activity activity) {
        // Laid out first so the deck has a size and its cards. The cards are children of
        // layout_deck's first child.
        laidOut(activity);
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_deck)).getChildAt(0);
    }

    private static String topCard(Activity activity) {
        ViewGroup deck = deck(activity);
        // The last child is drawn on top. An empty deck gives null.
        View top = deck.getChildAt(deck.getChildCount() - 1);
        return top == null ? null : ((TextView) top.findViewById(R.id.name)).getText().toString();
    }

    /** Drags the top card by the given fractions of the deck's width and height, and lets go. */
    private static void swipe(Activity activity, float dx, float dy) {
        ViewGroup deck = deck(activity);
        // Starts at the deck's centre. On a 1000-pixel-wide deck with dx 0.5, the move goes to
        // centre plus 250 and the release to centre plus 500.
        float x = deck.getWidth() / 2f, y = deck.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_MOVE,
                x + dx * deck.getWidth() / 2, y + dy * deck.getHeight() / 2, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP,
                x + dx * deck.getWidth(), y + dy * deck.getHeight(), 0));
        // Runs the work posted by the gesture, so the swipe's result is applied before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
