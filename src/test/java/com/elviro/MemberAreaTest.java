/*
 * Checks the member home, presenter, more menu and alerts inbox by tapping views and reading the
 * intent each one started, plus the refusals those screens show as alert dialogs. opened pairs a
 * tap with reading the next started intent, and saveAlerts writes alerts to CacheDB before a
 * screen reads them. Several tests change the saved member or language in SessionStore before
 * starting a screen; country and language then choose the URLs, feeds and refusal texts. The
 * alerts test keeps several screens open at once to show that reading an alert changes the badge
 * on all of them.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.activity.AddNewContactActivity;
import com.elviro.activity.ListVideoNoImageMp3;
import com.elviro.activity.ListVideos;
import com.elviro.activity.MemberAreaHome;
import com.elviro.activity.MemberAreaPresenter;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.activity.MemberAreaTeamNews;
import com.elviro.activity.MemberAreaTeamNewsTeamAlerts;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.PresentationsActivity;
import com.elviro.activity.ProfileActivity;
import com.elviro.db.CacheDB;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.MemberUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberAreaTest extends AppTestBase {

    @Test
    public void j14_memberHomeOpensTabsAndHeaderScreens() {
        savedMember();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        NewMemberAreaActivity home = start(NewMemberAreaActivity.class);
        // The recreated screen's fragment container must hold exactly one child, so recreation
        // does not stack a second fragment.
        assertEquals(1, ((ViewGroup) rotated(NewMemberAreaActivity.class, home.getIntent()).findViewById(R.id.layout_fragment)).getChildCount());
        assertEquals(MemberAreaPresenter.class.getName(), opened(home, R.id.layout_launch).getComponent().getClassName());
        assertEquals(MemberAreaProspector.class.getName(), opened(home, R.id.layout_prospector).getComponent().getClassName());
        // Pages outside the app come from intents without a component and are compared by data
        // string.
        assertEquals("https://www.member-shop.example/members/enter_mobile.php?act=A1001&rid=1001", opened(home, R.id.layout_social).getDataString());
        assertEquals("https://www.events.example/members/events_tfwebsite.php?cntry=US", opened(home, R.id.layout_events).getDataString());
        assertEquals(MemberAreaTeamNewsTeamAlerts.class.getName(), opened(home, R.id.layout_alerts).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), opened(home, R.id.image_profile).getComponent().getClassName());
        assertEquals(NewGuestWealthActivity.class.getName(), opened(home, R.id.button_guest).getComponent().getClassName());

        MemberAreaPresenter presenter = start(MemberAreaPresenter.class);
        assertEquals(PresentationsActivity.class.getName(), opened(presenter, R.id.layout_dfy_webinar).getComponent().getClassName());
        assertEquals("http://www.site-two.example/dfynew/indexshow.php?s=01", opened(presenter, R.id.layout_slide_presentation).getDataString());
    }

    @Test
    public void memberHomeRefusals_noContactsPermissionAndSlidesOnlyInEnglish() {
        MemberUser member = savedMember();
        // With the country code removed and the member saved again, the events URL below still
        // carries cntry=US.
        member.countrycode = null;
        SessionStore.saveFusionUser(app(), member);
        NewMemberAreaActivity home = start(NewMemberAreaActivity.class);
        assertEquals("https://www.events.example/members/events_tfwebsite.php?cntry=US", opened(home, R.id.layout_events).getDataString());
        // READ_CONTACTS is not granted in this test, so the tap asks for it rather than opening
        // the prospector.
        click(home, R.id.layout_prospector);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer is replayed with request code 1 and must produce the permission alert.
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow read contacts permission!", alertText());
        // The only started intent is the permission request itself, and the queue is then empty,
        // so the denial did not open the prospector.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        SessionStore.isSaveLanguage(app(), "Español");
        // With Spanish stored, the slide presentation refuses, and this refusal text is in
        // English.
        MemberAreaPresenter presenter = start(MemberAreaPresenter.class);
        click(presenter, R.id.layout_slide_presentation);
        assertEquals("Accessible only to English language", alertText());
        assertNull(shadowOf(presenter).getNextStartedActivity());
    }

    @Test
    public void j15_moreMenuOpensListsContactFormAndPages() {
        savedMember();
        NewMemberAreaActivity home = start(NewMemberAreaActivity.class);
        Intent leaders = opened(home, R.id.layout_leaders);
        assertEquals(ListVideos.class.getName(), leaders.getComponent().getClassName());
        assertEquals("https://media.app-cdn.example/RSS/group-leaders-english.xml", leaders.getStringExtra("rssurl"));
        // The leaders list is opened with reverse set to true.
        assertTrue(leaders.getBooleanExtra("reverse", false));
        assertEquals("https://media.app-cdn.example/RSS/trainings-english.xml", opened(home, R.id.layout_training).getStringExtra("rssurl"));
        Intent podcasts = opened(home, R.id.layout_podcasts);
        assertEquals(ListVideoNoImageMp3.class.getName(), podcasts.getComponent().getClassName());
        assertEquals("http://www.site.example/xappmobvid/category/guestpodcast/feed/", podcasts.getStringExtra("rssurl"));
        Intent addContact = opened(home, R.id.layout_presenter);
        assertEquals(AddNewContactActivity.class.getName(), addContact.getComponent().getClassName());
        assertTrue(addContact.getBooleanExtra("fromMemberMore", false));
        assertEquals("http://store.example/", opened(home, R.id.layout_team_gear).getDataString());
        assertEquals("http://member1001.member-shop.example/find.php?lang=US", opened(home, R.id.layout_signup_reps).getDataString());
        assertEquals("https://social.example/ppp.php?clear=1", opened(home, R.id.layout_take_pledge).getDataString());
        assertEquals("https://www.youtube.com/examplechannel", opened(home, R.id.layout_youtube).getDataString());
        assertEquals("https://login.brand-account.example/en-us/", opened(home, R.id.layout_kyani).getDataString());
    }

    @Test
    public void moreMenuFollowsCountryAndLanguage() {
        MemberUser member = savedMember();
        // Country AU and Spanish, both saved before the start, change the team gear shop, the
        // podcast feed and the account login locale.
        member.countrycode = "AU";
        SessionStore.saveFusionUser(app(), member);
        SessionStore.isSaveLanguage(app(), "Español");
        NewMemberAreaActivity home = start(NewMemberAreaActivity.class);
        assertEquals("https://shop-au.example/shop", opened(home, R.id.layout_team_gear).getDataString());
        assertEquals("http://www.site.example/xappmobvid/category/distributorpodcast-spanish/feed/",
                opened(home, R.id.layout_podcasts).getStringExtra("rssurl"));
        assertEquals("https://login.brand-account.example/es-mx/", opened(home, R.id.layout_kyani).getDataString());
        click(home, R.id.layout_take_pledge);
        // Here the refusal for a Spanish user is itself in Spanish, and nothing is started.
        assertEquals("Accesible sólo al idioma inglés.", alertText());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void j16_memberAlertsShowOwnAlertsAndReadingOneDropsTheBadge() {
        savedMember();
        // Three alerts are saved but only two rows appear, so the "1002" alert is filtered out;
        // row 0 is the last saved one, and its "[Applink.members.training]" token is shown as
        // "Members Training".
        saveAlerts(alert("1001", "Welcome aboard"), alert("1002", "For another member"), alert("1001", "Watch [Applink.members.training] today"));
        // The badge is seeded at 2 to match the two visible alerts, so reading one should leave 1.
        SessionStore.saveIsBadgeCount(app(), 2);
        MemberAreaTeamNews news = start(MemberAreaTeamNews.class);
        // news and oldHome stay open so the test can check that the badge change reaches screens
        // already showing a count.
        MemberAreaHome oldHome = start(MemberAreaHome.class);
        ActivityController<MemberAreaTeamNewsTeamAlerts> screen = Robolectric.buildActivity(MemberAreaTeamNewsTeamAlerts.class).setup();
        MemberAreaTeamNewsTeamAlerts inbox = screen.get();
        assertEquals(2, rowCount(inbox, R.id.list_items));
        assertEquals("2", text(inbox, R.id.text_message_count));
        View newest = row(inbox, R.id.list_items, 0);
        assertEquals("Watch Members Training today", ((TextView) newest.findViewById(R.id.text_title)).getText().toString());

        newest.findViewById(R.id.layout_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap adds the "Alert" fragment through a transaction, so pending transactions are run
        // before the lookup.
        inbox.getFragmentManager().executePendingTransactions();
        assertNotNull(inbox.getFragmentManager().findFragmentByTag("Alert"));
        assertEquals("1", text(inbox, R.id.text_message_count));
        assertEquals(1, SessionStore.restoreIsBadgeCount(app()));
        assertEquals("1", text(news, R.id.text_number));
        assertEquals("1", text(oldHome, R.id.text_number));
        // Stored order is unchanged: index 2 is the alert read from row 0 and is no longer new,
        // while index 0 still is.
        assertFalse(CacheDB.restoreAllAlerts(app()).data.get(2).isNew);
        assertTrue(CacheDB.restoreAllAlerts(app()).data.get(0).isNew);
        Dialog alert = ((DialogFragment) inbox.getFragmentManager().findFragmentByTag("Alert")).getDialog();
        // Destroying the inbox must also dismiss the alert dialog it opened.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(alert).hasBeenDismissed());

        // A new process opens the profile before anything has set the shared user.
        Shared.loginUser = new MemberUser();
        // Even with an empty shared user, the profile's count is 1, matching the badge stored
        // above.
        assertEquals("1", text(start(ProfileActivity.class), R.id.text_message_count));
    }

    @Test
    public void clearingMemberAlertsKeepsOtherMembersAlerts() {
        savedMember();
        // The other member's alert is saved first, so the asserts below show it is the one kept
        // after delete all.
        saveAlerts(alert("1002", "For another member"), alert("1001", "Welcome aboard"), alert("1001", "Rally on Friday"));
        SessionStore.saveIsBadgeCount(app(), 2);
        MemberAreaTeamNewsTeamAlerts inbox = start(MemberAreaTeamNewsTeamAlerts.class);
        click(inbox, R.id.layout_delete_all);
        // Delete all asks for confirmation first; the positive button confirms, and the idle runs
        // the posted deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CacheDB.restoreAllAlerts(app()).data.size());
        assertEquals("1002", CacheDB.restoreAllAlerts(app()).data.get(0).repID);
        assertEquals(0, SessionStore.restoreIsBadgeCount(app()));
        assertEquals("0", text(inbox, R.id.text_message_count));
        // With every own alert gone, the count reads "0" and the empty view is shown.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.layout_empty_view).getVisibility());
    }

    /** Taps the view and returns the screen or page it opened. */
    private static Intent opened(Activity screen, int id) {
        click(screen, id);
        // Each call reads the next queued intent once, so consecutive calls on one screen each see
        // their own tap's result.
        return nextStarted(screen);
    }

    /**
     * The alerts are stored in the order given, which is the order the tests index into through
     * restoreAllAlerts.
     */
    private static void saveAlerts(Alert... saved) {
        AlertData data = new AlertData();
        // Arrays.asList returns a fixed-size list; copying it into an ArrayList gives a list that
        // can grow or shrink.
        data.data = new ArrayList<>(Arrays.asList(saved));
        CacheDB.saveAllAlerts(data, app());
    }
}
