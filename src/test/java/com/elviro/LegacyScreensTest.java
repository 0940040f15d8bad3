/*
 * Drives the older guest and member screens by clicking every clickable view and comparing what
 * each click started against a fixed list. collect picks the views and buttons clicks them. Each
 * entry reads "<id without button_> <result>". The result is one of four things: the started
 * class's simple name plus its rssurl or url extra, the data string of an intent with no
 * component, "back" when the screen finishes, or "nothing". Two more checks follow state across a
 * location prompt on the guest wealth screen and a contacts answer delivered after the member home
 * is recreated. Expected lists follow the depth-first order of the view tree, so reordering a
 * layout changes them.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.GuestAreaHome;
import com.elviro.activity.GuestAreaHomeHealth;
import com.elviro.activity.GuestAreaHomeWealth;
import com.elviro.activity.GuestEarnIncome;
import com.elviro.activity.GuestEarnIncomeDocuments;
import com.elviro.activity.GuestFeedHungryChildren;
import com.elviro.activity.GuestImproveYourHealth;
import com.elviro.activity.GuestProductBrochures;
import com.elviro.activity.GuestSuccessStories;
import com.elviro.activity.HomeActivity;
import com.elviro.activity.MemberAreaDocument;
import com.elviro.activity.MemberAreaHome;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.activity.MemberAreaTeamNews;
import com.elviro.activity.MemberEvents;
import com.elviro.activity.MemberVideoLibrary;
import com.elviro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LegacyScreensTest extends AppTestBase {

    /**
     * VIDEO_PORTAL, FEEDS and RSS are shared prefixes of expected feed URLs; the asserts append
     * category paths or file names to them.
     */
    private static final String VIDEO_PORTAL = "http://www.video-portal.example/xappmobvid/";
    private static final String FEEDS = "http://www.feeds.example/xappmobvid/category/";
    private static final String RSS = "https://media.app-cdn.example/RSS/";

    @Test
    public void j29_guestMenusOpenTheirScreens() {
        // With no saved session, the home offers only the two login buttons.
        assertEquals(Arrays.asList("guest_area GuestAreaLogin", "member_area MemberAreaLogin"),
                buttons(start(HomeActivity.class)));
        savedGuest(true);
        // The title stored here is what the guest home reports as watched; the check after the
        // guest home list compares the reported webinarTitle with it.
        SessionStore.isPostWatchKeyTitle(app(), "Product webinar");
        // Entries ending in a bare URL come from intents without a component, and
        // "layout_guest_to_home back" means that click finished the screen.
        assertEquals(Arrays.asList("layout_photo ProfileActivityGuest", "layout_guest_to_home back",
                "guest_presentations PresentationsActivity",
                "guest_podcast ListVideos http://www.app-site.example/xappmobvid/category/guestpodcast/feed/",
                "guest_product_videos ListVideos " + RSS + "product-english.xml",
                "guest_join_the_team http://member1001.member-shop.example/find.php?lang=US",
                "guest_alerts GuestAlerts",
                "guest_team_leaders ListVideos " + RSS + "group-leaders-english.xml",
                "guest_product_results ListVideos " + RSS + "testimonials-english.xml",
                "guest_feeding_children FeedingChildrenWebinarActivity",
                "guest_team_videos ListVideos " + RSS + "group-videos-english.xml",
                "guest_business_success ListVideos " + RSS + "success-stories-english.xml",
                "guest_order_product http://member1001.member-shop.example/triangle",
                "kyani_science http://www.kyaniscience.com"), buttons(start(GuestAreaHome.class)));
        // The report is sent asynchronously, so the test polls until the stub server has recorded
        // a request to Guest_Webinar_Complete.php before reading its first parameters.
        waitFor("the watched webinar reported", () -> !StubServer.received("Guest_Webinar_Complete.php").isEmpty());
        assertEquals("Product webinar", StubServer.received("Guest_Webinar_Complete.php").get(0).get("webinarTitle"));
        assertEquals(Arrays.asList("layout_photo ProfileActivityGuest", "layout_guest_to_home back",
                "guest_alerts GuestAlerts",
                "guest_product_videos ListVideos " + RSS + "product-english.xml",
                "guest_order_product http://member1001.member-shop.example/triangle",
                "guest_product_results ListVideos " + RSS + "testimonials-english.xml",
                "guest_feeding_children FeedingChildrenWebinarActivity",
                "opportunity PresentationsActivity",
                "kyani_science http://www.kyaniscience.com"), buttons(start(GuestAreaHomeHealth.class)));
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "guest_earn_income_overview_videos ListVideos http://www.media-site.example/xappmobvid/category/presentations/feed/",
                "guest_earn_income_join_the_team JoinTheTeamLayout http://member1001.member-shop.example/find.php?lang=US",
                "guest_earn_income_overview_call NewVideoViewWithDownloadActivity http://media-bucket.example/videos/SizzleCall.mp4",
                "guest_earn_income_documents GuestEarnIncomeDocuments"), buttons(start(GuestEarnIncome.class)));
        // The prefix includes the target's simple name, so each expected entry reads "<id>
        // PDFViewer <url>".
        String uploads = "PDFViewer http://www.media-site.example/xappmobvid/wp-content/uploads/";
        assertEquals(Arrays.asList("layout_back_to_guest back", "kyani_care " + uploads + "product_care.pdf",
                "kyani_overview " + uploads + "overview.pdf", "compensation " + uploads + "comp_plan.pdf"),
                buttons(start(GuestEarnIncomeDocuments.class)));
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "guest_feed_hungry_children_details " + uploads + "potato_pak.pdf",
                "guest_feed_hungry_children_donate http://member1001.meal-giving.example",
                "guest_feed_hungry_children_watch_video NewVideoViewWithDownloadActivity http://media-bucket.example/videos/PotatoPak.mp4"),
                buttons(start(GuestFeedHungryChildren.class)));
        // The last entry reads "nothing": that view has an id and a click listener but neither
        // started anything nor finished the screen.
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "guest_improve_your_health_product_details ListVideos " + VIDEO_PORTAL + "category/product/feed/",
                "guest_improve_your_health_product_results ListVideos " + VIDEO_PORTAL + "category/testimonials/feed/",
                "guest_improve_your_health_kyani_science JoinTheTeamLayout http://www.kyaniscience.com",
                "guest_improve_your_health_product_brochures GuestProductBrochures",
                "guest_improve_your_health_other_products nothing"),
                buttons(start(GuestImproveYourHealth.class)));
        String brochures = "PDFViewer " + VIDEO_PORTAL + "wp-content/uploads/";
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "guest_product_brochures_health_triangle " + brochures + "triangle.pdf",
                "guest_product_brochures_sunrise " + brochures + "sunrise.pdf",
                "guest_product_brochures_sunset " + brochures + "sunset.pdf",
                "guest_product_brochures_nitro_xtreme " + brochures + "nitro.pdf"), buttons(start(GuestProductBrochures.class)));
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "guest_success_stories_business_success ListVideos " + VIDEO_PORTAL + "category/success-stories/feed/",
                "guest_success_stories_products_result ListVideos " + VIDEO_PORTAL + "category/testimonials/feed/",
                "guest_success_stories_team_leaders ListVideos " + VIDEO_PORTAL + "category/team-leaders/feed/",
                "guest_success_stories_team_podcasts ListVideos " + VIDEO_PORTAL + "category/guestpodcast/feed/"),
                buttons(start(GuestSuccessStories.class)));
    }

    @Test
    public void j29_guestWealthHomeListsTheWebinars() {
        savedGuest(false);
        // Marks location asking as finished so the first start fetches webinars without waiting on
        // a prompt.
        SessionStore.isFinishAskingForLocation(app(), true);
        GuestAreaHomeWealth wealth = start(GuestAreaHomeWealth.class);
        RecyclerView webinars = wealth.findViewById(R.id.list_webinars);
        // The fetch runs asynchronously; the test waits until the list holds the two webinars the
        // stub returns, then checks that the request carried lang "US".
        waitFor("the webinars", () -> webinars.getAdapter().getItemCount() == 2);
        assertEquals("US", StubServer.received("webinars_v4.php").get(0).get("lang"));
        // The webinar rows are inside a RecyclerView, which collect skips, so only the header
        // buttons are listed.
        assertEquals(Arrays.asList("layout_photo ProfileActivityGuest", "layout_guest_to_home back",
                "guest_alerts GuestAlerts"), buttons(wealth));

        // Location allowed while the first fetch still runs: no fetch dialog is left behind.
        SessionStore.isFinishAskingForLocation(app(), false);
        locatedAt(new Location(LocationManager.GPS_PROVIDER));
        // Only created: the first fetch's answer is not taken in before the prompt is answered.
        Robolectric.buildActivity(GuestAreaHomeWealth.class).create();
        answerLocationPrompt(true);
        // ShadowDialog keeps every dialog shown during the test, so this waits until no
        // ProgressDialog among them is still showing, whichever fetch opened it.
        waitFor("the fetch dialogs closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void j30_memberMenusOpenTheirScreens() {
        savedMember();
        // Both contacts permissions are granted, so the prospector button opens its screen
        // directly instead of asking.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        assertEquals(Arrays.asList("layout_photo ProfileActivity", "layout_go_to_guest GuestAreaHome",
                "member_presenter MemberAreaPresenter", "member_team_news MemberAreaTeamNewsTeamAlerts",
                "member_training ListVideos " + RSS + "trainings-english.xml", "member_events MemberEvents",
                "member_gstarted http://www.group-portal.example/gettingstarted/index.php?lang=US",
                "member_kyani_social https://www.member-shop.example/members/enter_mobile.php?act=A1001&rid=1001",
                "member_kyani_net https://login.brand-account.example/en-us/",
                "member_signup_reps http://member1001.member-shop.example/find.php?lang=US",
                "member_take_pledge https://www.kyanisocial.com/ppp.php?clear=1",
                "member_prospector MemberAreaProspector", "member_team_gear http://shop.example/",
                "member_team_updates ListVideosNoImage " + RSS + "group-news-english.xml"), buttons(start(MemberAreaHome.class)));
        String uploads = "PDFViewer http://www.docs-host.example/xappmobvid/wp-content/uploads/";
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "member_document_policies_procedure " + uploads + "policies.pdf",
                "member_document_compensation " + uploads + "comp_plan_detail.pdf",
                "member_document_policies_kyani_care " + uploads + "kyani_care_detail.pdf"), buttons(start(MemberAreaDocument.class)));
        assertEquals(Arrays.asList("layout_back_to_guest back", "member_team_news_team_alerts MemberAreaTeamNewsTeamAlerts",
                "member_team_news_team_updates ListVideosNoImage " + RSS + "group-news-english.xml",
                "member_team_news_team_podcast ListVideoNoImageMp3 " + FEEDS + "guestpodcast/feed/"),
                buttons(start(MemberAreaTeamNews.class)));
        assertEquals(Arrays.asList("layout_back_to_guest back",
                "member_video_library_opportunity ListVideos " + FEEDS + "presentations/feed/",
                "member_video_library_success_stories ListVideos " + FEEDS + "success-stories/feed/",
                "member_video_library_product_videos ListVideos " + FEEDS + "product/feed/",
                "member_video_library_product_testimonials ListVideos " + FEEDS + "testimonials/feed/"),
                buttons(start(MemberVideoLibrary.class)));
        // The events screen loads its page into a WebView rather than starting an intent, so the
        // URL is read from the WebView shadow.
        MemberEvents events = start(MemberEvents.class);
        assertEquals("https://www.events.example/members/events_tfwebsite.php?cntry=US",
                shadowOf((WebView) events.findViewById(R.id.web_details)).getLastLoadedUrl());

        // Turned while the contacts prompt shows: the answer reaches the new screen.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // setup takes the activity through create, start and resume, and the controller allows
        // recreate later.
        ActivityController<MemberAreaHome> home = Robolectric.buildActivity(MemberAreaHome.class).setup();
        click(home.get(), R.id.button_member_prospector);
        // The requested permissions are captured before recreation, because the answer is replayed
        // for exactly these.
        String[] asked = shadowOf(home.get()).getLastRequestedPermission().requestedPermissions;
        // recreate replaces the instance; home.get() then returns the new screen, and the answer
        // and the started-intent check both go to it.
        home.recreate();
        shadowOf((Application) app()).grantPermissions(asked);
        // The answer is delivered by hand with request code 105 and a GRANTED for each of the two
        // contacts permissions; the shadow grant just before keeps later permission checks in line
        // with it.
        home.get().onRequestPermissionsResult(105, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MemberAreaProspector.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks each visible button of the screen (list rows aside) and tells what each one opened. */
    private static List<String> buttons(Activity screen) {
        // All views are collected before any click, so a click that changes the view tree does not
        // disturb the walk.
        List<View> views = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), views);
        List<String> opened = new ArrayList<>();
        for (View view : views) {
            // Without clearing, an intent left queued by an earlier click could be read as this
            // click's result.
            shadowOf(screen).clearNextStartedActivities();
            view.performClick();
            // Runs click work that was posted to the main looper, so intents it starts are queued
            // before the read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            String what = "nothing";
            // An explicit component gives the simple class name, the text after the last dot, so
            // "com.elviro.activity.ListVideos" yields "ListVideos"; rssurl is preferred over url
            // when both are present.
            if (intent != null && intent.getComponent() != null) {
                String target = intent.getComponent().getClassName();
                String url = intent.hasExtra("rssurl") ? intent.getStringExtra("rssurl") : intent.getStringExtra("url");
                what = target.substring(target.lastIndexOf('.') + 1) + (url == null ? "" : " " + url);
            } else if (intent != null) {
                // An intent without a component, such as a browser page, is reported by its data
                // string.
                what = intent.getDataString();
            } else if (screen.isFinishing()) {
                what = "back";
                // The finishing flag is reset so the next click is not also read as back.
                shadowOf(screen).resetIsFinishing();
            }
            // The id's entry name with "button_" removed forms the prefix, e.g.
            // "button_member_events" becomes "member_events"; replace removes every occurrence,
            // not just a leading one.
            opened.add(screen.getResources().getResourceEntryName(view.getId()).replace("button_", "") + " " + what);
        }
        return opened;
    }

    private static void collect(View view, List<View> buttons) {
        // Hidden subtrees and list rows are skipped; a clickable view without an id is also left
        // out, since the entry name is read from the id.
        if (view.getVisibility() != View.VISIBLE || view instanceof RecyclerView) {
            return;
        }
        // A view is taken before its children, so a clickable group and its clickable children are
        // all listed in tree order.
        if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            buttons.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
