/*
 * Exercises the guest Wealth screen: the webinar gate on the other tabs, the feed tabs, podcasts,
 * next-step actions and the location lookup that picks the country. openWealth saves a guest,
 * starts the screen, and answers its location prompt before idling the main looper. Location tests
 * feed a GPS fix and shadow Geocoder so that coordinates become a country code. The webinar test
 * switches Robolectric to a real CountDownTimer so the player's watch timer runs on looper time.
 * An @After method clears that switch so later tests get the default timer.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewVideoViewWithDownloadActivity;
import com.elviro.activity.NewWebView;
import com.elviro.model.WebinarsItem;
import com.elviro.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GuestWealthTest extends AppTestBase {

    @After
    public void shadowTimers() {
        // Clears the timer property set in j08, so it does not leak into other tests in the same
        // JVM.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /**
     * Before a webinar is watched, the leaders tab shows an alert instead of loading. The team
     * leaders feed is requested only after the watched flag is set.
     */
    @Test
    public void j08_watchingAWebinarUnlocksTabsAndIsReported() {
        NewGuestWealthActivity wealth = openWealth(false);
        waitFor("webinars", () -> rowCount(wealth, R.id.list_videos) == 2);
        click(wealth, R.id.layout_leaders);
        assertEquals("Finish Watching Webinar First", alertText());
        click(wealth, R.id.button_play);
        Intent watch = nextStarted(wealth);
        // The play intent carries the webinar's duration extra, 30 here, from the first listed
        // webinar.
        assertEquals(30, watch.getIntExtra("duration", 0));

        System.setProperty("robolectric.useRealCountDownTimer", "true");
        NewVideoViewWithDownloadActivity player = start(NewVideoViewWithDownloadActivity.class, watch);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("https://media.app-cdn.example/videos/webinar-1.mp4", video.getVideoURIString());
        // The prepared callback is fired by hand with a 60000 ms video, which starts the watch
        // timer.
        video.setDuration(60000);
        video.getOnPreparedListener().onPrepared(null);
        // The watched flag is still false after 20 s and true after 35 s in total, so the mark
        // falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(SessionStore.restoreIsWebinarWatched(app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(SessionStore.restoreIsWebinarWatched(app()));
        // Once watched, the completion is posted to the server with the webinar title, and a flag
        // records that the post is done.
        waitFor("webinar reported", () -> SessionStore.restoreIsPostingWebinarDone(app()));
        assertEquals("Opportunity webinar (US)", StubServer.received("/Guest_Webinar_Complete.php").get(0).get("webinarTitle"));

        assertTrue(StubServer.received("/RSS/group-leaders-english.xml").isEmpty());
        click(wealth, R.id.layout_leaders);
        waitFor("team leaders", () -> rowCount(wealth, R.id.list_videos) == 2);
        assertEquals(1, ((ViewGroup) rotated(NewGuestWealthActivity.class, wealth.getIntent()).findViewById(R.id.layout_fragment)).getChildCount());
    }

    @Test
    public void j09_wealthStoriesLeadersPodcastsAndNextStep() {
        // Marks the webinar as already watched so every tab is open, and sets the country to AU so
        // the podcasts tab loads the Australian calls first.
        SessionStore.isWebinarWatched(app(), true);
        Shared.iso = "AU";
        NewGuestWealthActivity wealth = openWealth(false);
        waitFor("webinars", () -> rowCount(wealth, R.id.list_videos) == 2);
        click(wealth, R.id.layout_success);
        waitFor("success stories", () -> rowCount(wealth, R.id.list_videos) == 2);
        click(wealth, R.id.button_play);
        assertEquals("https://media.app-cdn.example/audio/success-stories-2.mp3", nextStarted(wealth).getStringExtra("mp3Url"));

        click(wealth, R.id.layout_leaders);
        waitFor("team leaders", () -> rowCount(wealth, R.id.list_videos) == 2);
        tapRow(wealth, 0);
        Intent leader = nextStarted(wealth);
        assertEquals(NewWebView.class.getName(), leader.getComponent().getClassName());
        assertEquals("http://www.video-portal.example/group-leaders/talk-2/", leader.getStringExtra("linkUrl"));

        click(wealth, R.id.layout_podcasts);
        waitFor("AU calls", () -> rowCount(wealth, R.id.list_videos) == 2 && rowTitle(wealth, 0).startsWith("distributorpodcast-australia"));
        // For an AU guest the calls toggle offers the USA list. Tapping it swaps the rows to the
        // guestpodcast feed.
        assertEquals("USA Calls", ((TextView) wealth.findViewById(R.id.text_calls_center)).getText().toString());
        click(wealth, R.id.layout_calls_center);
        waitFor("USA calls", () -> rowCount(wealth, R.id.list_videos) == 2 && rowTitle(wealth, 0).startsWith("guestpodcast"));
        tapRow(wealth, 0);
        assertEquals("https://media.app-cdn.example/audio/guestpodcast-1.mp3", nextStarted(wealth).getStringExtra("mp3Url"));

        click(wealth, R.id.layout_next_step);
        click(wealth, R.id.layout_get_started);
        assertTrue(nextStarted(wealth).getDataString().startsWith("https://member1001.member-shop.example/app_join.php?source=MOBILEAPP&lang=US&"));
        click(wealth, R.id.layout_free_consul);
        assertEquals("https://www.group-portal.example/schedule/member1001", nextStarted(wealth).getDataString());
    }

    /**
     * SydneyGeocoder replaces Geocoder for this test only, so the Sydney fix resolves to "AU".
     */
    @Test
    @Config(shadows = GuestWealthTest.SydneyGeocoder.class)
    public void j10_locationCountryPicksTheWebinarList() {
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        locatedAt(sydney);
        openWealth(true);
        assertEquals("AU", SessionStore.restoreISO(app()));
        assertTrue(SessionStore.restoreIsFinishAskingForLocation(app()));
        // The country from the geocoder is sent as the iso parameter of the webinar list request.
        waitFor("AU webinars", () -> StubServer.received("/webinars_v4.php").stream().anyMatch(p -> "AU".equals(p.get("iso"))));
    }

    @Test
    public void locationRefusedOrOffLeavesTheCountryUnknown() {
        NewGuestWealthActivity refused = openWealth(true);
        assertEquals(3, shadowOf(refused).getLastRequestedPermission().requestCode);
        shadowOf(refused).getNextStartedActivity();
        refused.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow access fine location permission!", alertText());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permission granted but GPS and network providers both off, the screen sends the
        // guest to location settings.
        NewGuestWealthActivity off = openWealth(true);
        Intent settings = nextStarted(off);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Cancelling the settings screen starts nothing more, leaves the ISO empty and leaves the
        // finish-asking flag false, so the prompt can run again.
        shadowOf(off).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(off).getNextStartedActivity());
        assertEquals("", SessionStore.restoreISO(app()));
        assertFalse(SessionStore.restoreIsFinishAskingForLocation(app()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webinarWithoutDurationIsListedAndPlaysUntracked() throws Exception {
        NewGuestWealthActivity wealth = openWealth(false);
        waitFor("webinars", () -> rowCount(wealth, R.id.list_videos) == 2);
        RecyclerView.Adapter<?> webinars = ((RecyclerView) wealth.findViewById(R.id.list_videos)).getAdapter();
        // Reaches the adapter's private rssItems list through reflection to clear the first
        // webinar's duration without a new feed.
        Field items = webinars.getClass().getDeclaredField("rssItems");
        items.setAccessible(true);
        ((List<WebinarsItem>) items.get(webinars)).get(0).duration = null;
        webinars.notifyDataSetChanged();
        assertEquals("0 min", ((TextView) row(wealth, R.id.list_videos, 0).findViewById(R.id.text_duration)).getText().toString());
        click(wealth, R.id.button_play);
        // The default -1 shows that the extra is set to 0, not left out, when the duration is
        // null.
        assertEquals(0, nextStarted(wealth).getIntExtra("duration", -1));
    }

    @Test
    public void podcastsAreForEnglishOnly() {
        SessionStore.isWebinarWatched(app(), true);
        SessionStore.isSaveLanguage(app(), "Español");
        NewGuestWealthActivity wealth = openWealth(false);
        click(wealth, R.id.layout_podcasts);
        // A Spanish guest gets an English-only alert, and the shared podcast selection stays
        // empty.
        assertEquals("Accesible sólo al idioma inglés.", alertText());
        assertEquals("", Shared.sharedPodcast);
    }

    @Test
    public void nextStepWithoutScheduleCallsTheSponsor() {
        SessionStore.isWebinarWatched(app(), true);
        NewGuestWealthActivity wealth = openWealth(false);
        // Clearing scheduleOnce makes next step show the sponsor's number instead of a scheduling
        // link.
        Shared.loginUser.scheduleOnce = "";
        click(wealth, R.id.layout_next_step);
        click(wealth, R.id.layout_number);
        // Calling needs CALL_PHONE, requested with code 2. Granting it by hand with that code
        // makes the screen place the call.
        assertEquals(2, shadowOf(wealth).getLastRequestedPermission().requestCode);
        shadowOf(wealth).getNextStartedActivity();
        wealth.onRequestPermissionsResult(2, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(wealth);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550101001", call.getDataString());
    }

    /** Opens the guest's Wealth area and answers its location prompt. */
    private static NewGuestWealthActivity openWealth(boolean allowLocation) {
        // The false argument differs from the true used in the Health and profile tests. The
        // screen is started only after the guest is saved.
        savedGuest(false);
        NewGuestWealthActivity wealth = start(NewGuestWealthActivity.class);
        answerLocationPrompt(allowLocation);
        // Idles after answering, so any work queued by the permission answer runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return wealth;
    }

    /**
     * Shadows Geocoder.getFromLocation so coordinates resolve without a network lookup. A latitude
     * below -30 and a longitude above 150 give "AU", and anything else gives "US": (-33.87,
     * 151.21) gives AU, while (40.7, -74.0) gives US.
     */
    @Implements(Geocoder.class)
    public static class SydneyGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode(latitude < -30 && longitude > 150 ? "AU" : "US");
            return Collections.singletonList(address);
        }
    }
}
