/*
 * Tests the video, audio and web screens: playing a webinar, downloading it and switching to the
 * saved copy, list screens built from RSS feeds, clearing images when list rows are reused,
 * reversed and failing feeds, the podcast country toggle, and web pages that close on a completion
 * URL. Results are read through Robolectric shadows (video URIs, loaded web URLs, dialogs) and
 * through the videos CacheDB has saved. The helpers at the end build model objects, bind an
 * adapter twice to imitate a recycled row, read the URI a VideoView was given, and fetch a URL's
 * bytes to compare with a download.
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
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.JoinTheTeamLayout;
import com.elviro.activity.JoinTheTeamLayoutFullScreenView;
import com.elviro.activity.ListVideoNoImageMp3;
import com.elviro.activity.ListVideos;
import com.elviro.activity.ListVideosNoImage;
import com.elviro.activity.NewVideoViewWithDownloadActivity;
import com.elviro.activity.NewWebView;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.activity.PDFViewer;
import com.elviro.activity.PresentationsActivity;
import com.elviro.adapter.GuestPodcastsAdapter;
import com.elviro.adapter.GuestTeamLeadersAdapter;
import com.elviro.adapter.ItemCheckoutAdapter;
import com.elviro.adapter.NewVideoViewAdapter;
import com.elviro.adapter.VideoViewAdapter;
import com.elviro.adapter.VideoViewAdapterNoImage;
import com.elviro.adapter.VideoViewAdapterNoImageMp3;
import com.elviro.adapter.WealthSuccessAdapter;
import com.elviro.db.CacheDB;
import com.elviro.fragment.DownloadDialogFragment;
import com.elviro.model.ElviRoRssItem;
import com.elviro.model.Item;
import com.elviro.model.MemberUser;
import com.elviro.model.Video;
import com.elviro.model.VideoData;
import com.elviro.model.WebinarsItem;
import com.elviro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PresentationsAndListsTest extends AppTestBase {

    /**
     * A remote address that the local-copy tests compare against the path of the saved file.
     */
    private static final String WEBINAR = "https://media.app-cdn.example/videos/webinar-2.mp4";

    @Test
    public void j26_webinarPlaysThenDownloadsAndSwitchesToTheLocalCopy() throws Exception {
        savedMember();
        PresentationsActivity list = start(PresentationsActivity.class);
        waitFor("webinars", () -> ((RecyclerView) list.findViewById(R.id.list_webinars)).getAdapter().getItemCount() == 2);
        row(list, R.id.list_webinars, 0).findViewById(R.id.layout_webinar).performClick();
        Intent play = nextStarted(list);
        // The tapped webinar row passes its title and its duration in whole units.
        assertEquals("Opportunity webinar (US)", play.getStringExtra("title"));
        assertEquals(30, play.getIntExtra("duration", 0));
        WebinarsItem clock = new WebinarsItem();
        clock.title = "Clock webinar";
        clock.duration = "12:30";
        EventBus.getDefault().post(new PresentationsActivity.WebinarSelectEvent(clock));
        // The read uses a default of -1, so the 0 returned means the extra was present. A duration
        // written as "12:30" ends up as 0, not as a parsed time.
        assertEquals(0, nextStarted(list).getIntExtra("duration", -1));
        NewVideoViewWithDownloadActivity player = start(NewVideoViewWithDownloadActivity.class, play);
        // With no saved copy, the player streams the URL it was given.
        assertEquals(play.getStringExtra("url"), videoUri(player));

        // Granted before the tap, so the download starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(player, R.id.layout_join_the_team);
        waitFor("the download", () -> CacheDB.restoreVideos(app()) != null);
        // The file name is the title with its spaces removed plus .mp4: "Opportunity webinar (US)"
        // becomes "Opportunitywebinar(US).mp4".
        File file = new File(app().getFilesDir(), "Opportunitywebinar(US).mp4");
        // The file must hold exactly the bytes the URL serves.
        assertArrayEquals(served(play.getStringExtra("url")), Files.readAllBytes(file.toPath()));
        Video saved = CacheDB.restoreVideos(app()).data.get(0);
        assertEquals("Opportunity webinar (US)", saved.title);
        assertEquals(file.getPath(), saved.url);
        assertEquals("English", saved.language);
        // Applies pending fragment transactions so that the removal of the Download dialog shows
        // up in the lookup.
        player.getFragmentManager().executePendingTransactions();
        assertNull(player.getFragmentManager().findFragmentByTag("Download"));

        // Accepting the alert shown after the download switches playback to the file and hides the
        // download view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), videoUri(player));
        assertEquals(View.GONE, player.findViewById(R.id.layout_join_the_team).getVisibility());
        // A new player for the same intent finds the saved copy through the cache.
        NewVideoViewWithDownloadActivity later = start(NewVideoViewWithDownloadActivity.class, play);
        assertEquals(file.getPath(), videoUri(later));
        assertEquals(View.GONE, later.findViewById(R.id.layout_join_the_team).getVisibility());
    }

    @Test
    public void localCopyIsPlayedOnlyForSameTitleAndLanguageWhileItsFileExists() throws Exception {
        savedMember();
        File file = new File(app().getFilesDir(), "Productwebinar.mp4");
        // Only whether the file exists matters here, so three bytes are enough.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Intent play = new Intent(app(), NewVideoViewWithDownloadActivity.class)
                .putExtra("url", WEBINAR).putExtra("title", "Product webinar").putExtra("duration", 45);
        // Neither record fits: the first has the right title but Spanish, the second English but
        // another title, so the remote URL plays.
        saveVideos(video("Product webinar", "Español", file), video("Other webinar", "English", file));
        assertEquals(WEBINAR, videoUri(start(NewVideoViewWithDownloadActivity.class, play)));
        saveVideos(video("Product webinar", "English", file));
        // A record that matches both title and English language makes the player use the local
        // path.
        assertEquals(file.getPath(), videoUri(start(NewVideoViewWithDownloadActivity.class, play)));
        assertTrue(file.delete());
        // Once the file is deleted, a matching record no longer counts: the player streams again
        // and shows the download view.
        NewVideoViewWithDownloadActivity player = start(NewVideoViewWithDownloadActivity.class, play);
        assertEquals(WEBINAR, videoUri(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_join_the_team).getVisibility());
    }

    @Test
    public void failedDownloadShowsTheErrorAndSavesNothing() {
        savedMember();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewVideoViewWithDownloadActivity player = start(NewVideoViewWithDownloadActivity.class,
                new Intent(app(), NewVideoViewWithDownloadActivity.class).putExtra("url", "https://media.app-cdn.example/RSS/missing-webinar.xml")
                        .putExtra("title", "Missing webinar"));
        click(player, R.id.layout_join_the_team);
        // Waits until the latest dialog has a title view, which means the error alert has been
        // built.
        waitFor("the error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("HTTP error 404", alertText());
        assertNull(CacheDB.restoreVideos(app()));
        // No partial file is left under the name derived from the title.
        assertFalse(new File(app().getFilesDir(), "Missingwebinar.mp4").exists());
        // Empty result arrays count as not granted, which brings up the storage alert.
        player.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Please allow saving to storage permission!", alertText());
    }

    @Test
    public void downloadDialogOutlivesARestartAndLeavingStopsTheDownload() throws Exception {
        savedMember();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent play = new Intent(app(), NewVideoViewWithDownloadActivity.class).putExtra("url", WEBINAR).putExtra("title", "Product webinar");
        // The controller lets the test drive the lifecycle steps by hand.
        ActivityController<NewVideoViewWithDownloadActivity> left = Robolectric.buildActivity(NewVideoViewWithDownloadActivity.class, play).setup();
        left.get().findViewById(R.id.layout_join_the_team).performClick();
        left.get().finish();
        left.pause().stop().destroy();
        // Gives a download left running time to finish. Finding nothing saved afterwards shows
        // that leaving the screen stopped it.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CacheDB.restoreVideos(app()));

        // A download that fails leaves its dialog up.
        play.putExtra("url", "https://media.app-cdn.example/RSS/missing-webinar.xml");
        ActivityController<NewVideoViewWithDownloadActivity> restarted = Robolectric.buildActivity(NewVideoViewWithDownloadActivity.class, play).setup();
        click(restarted.get(), R.id.layout_join_the_team);
        // The system ends the app in the background and starts it again on return.
        DownloadDialogFragment.item = null;
        // With the static item cleared, the title shown after recreate cannot come from that
        // field.
        DialogFragment dialog = (DialogFragment) restarted.recreate().get().getFragmentManager().findFragmentByTag("Download");
        assertEquals("Product webinar", ((TextView) dialog.getView().findViewById(R.id.text_title)).getText().toString());

        // A download that ends while the user is in another app still closes its dialog.
        restarted.pause().saveInstanceState(new Bundle()).stop();
        EventBus.getDefault().post(new DownloadDialogFragment.Complete());
        restarted.restart().resume();
        assertNull(restarted.get().getFragmentManager().findFragmentByTag("Download"));
    }

    @Test
    public void j27_listsOpenArticleWithShareOrTheMp3Player() {
        ListVideos videos = start(ListVideos.class, new Intent(app(), ListVideos.class)
                .putExtra("rssurl", "https://media.app-cdn.example/RSS/trainings-english.xml").putExtra("title", "Training"));
        waitFor("training rows", () -> rowCount(videos, R.id.list_videos) == 2);
        // openRow taps the row and returns the intent that the tap started.
        Intent article = openRow(videos, 0);
        assertEquals(NewWebView.class.getName(), article.getComponent().getClassName());
        // The "url" extra carries the article's HTML, not an address.
        assertTrue(article.getStringExtra("url").startsWith("<p>trainings video 1</p><video src="));
        NewWebView page = start(NewWebView.class, article);
        WebView web = page.findViewById(R.id.web_details);
        // The page loads that HTML through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>trainings video 1</p>"));
        click(page, R.id.layout_share);
        // Sharing goes through a chooser, which wraps the actual send intent in EXTRA_INTENT.
        Intent share = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Here is the link to the video http://www.video-portal.example/trainings/video-1/", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent talk = openRow(videos, 1);
        assertEquals(NewWebViewMp3.class.getName(), talk.getComponent().getClassName());
        assertEquals("https://media.app-cdn.example/audio/trainings-2.mp3", talk.getStringExtra("mp3Url"));
        // The audio screen plays the mp3Url it was given.
        assertEquals(talk.getStringExtra("mp3Url"), videoUri(start(NewWebViewMp3.class, talk)));

        savedMember();
        ListVideoNoImageMp3 podcasts = start(ListVideoNoImageMp3.class, new Intent(app(), ListVideoNoImageMp3.class)
                .putExtra("rssurl", "http://www.site.example/xappmobvid/category/guestpodcast/feed/"));
        waitFor("podcast rows", () -> rowCount(podcasts, R.id.list_videos) == 2);
        assertEquals("https://media.app-cdn.example/audio/guestpodcast-1.mp3", openRow(podcasts, 0).getStringExtra("mp3Url"));

        ListVideosNoImage news = start(ListVideosNoImage.class, new Intent(app(), ListVideosNoImage.class)
                .putExtra("rssurl", "https://media.app-cdn.example/RSS/group-news-english.xml"));
        waitFor("news rows", () -> rowCount(news, R.id.list_videos) == 2);
        Intent item = openRow(news, 0);
        assertEquals(NewWebView.class.getName(), item.getComponent().getClassName());
        // For news, the "url" extra holds the item's HTML.
        assertEquals("<p>The spring rally opens registration.</p>", item.getStringExtra("url"));
        assertFalse(item.getBooleanExtra("showShareUrl", false));
        NewWebView newsPage = start(NewWebView.class, item);
        turnPortrait(newsPage);
        assertEquals(View.GONE, newsPage.findViewById(R.id.layout_bottom).getVisibility());
        // In the same orientation the two pages differ: the news page keeps its bottom bar hidden
        // and the training page shows it.
        turnPortrait(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void recycledRowsShowNoImageOfTheirLastItem() {
        List<ElviRoRssItem> feed = Arrays.asList(feedItem("With image", "https://media.app-cdn.example/images/a.jpg"), feedItem(null, ""));
        // The first item carries its image both as featuredImage and inside an img tag in
        // imageUrl. The second item has neither.
        feed.get(0).imageUrl = "<img class=\"thumb\" alt=\"a\" src=\"https://media.app-cdn.example/images/a.jpg\">";
        // Each adapter binds row 0 and then row 1 into the same holder. Row 1 has no image, so the
        // ImageView must end up holding no drawable.
        assertCleared(recycled(new VideoViewAdapter(app(), feed)), R.id.image_video);
        assertCleared(recycled(new VideoViewAdapterNoImageMp3(app(), feed)), R.id.image_video);
        assertCleared(recycled(new VideoViewAdapterNoImage(app(), feed)), R.id.image_video);
        assertCleared(recycled(new GuestPodcastsAdapter(app(), feed)), R.id.image_thumb);
        assertCleared(recycled(new NewVideoViewAdapter(app(), feed)), R.id.image_thumb);
        assertCleared(recycled(new GuestTeamLeadersAdapter(app(), feed)), R.id.image_thumb);
        assertCleared(recycled(new WealthSuccessAdapter(app(), feed)), R.id.image_thumb);
        // The second store item has a null image.
        List<Item> store = Arrays.asList(storeItem("Team cap", "https://media.app-cdn.example/images/cap.jpg"), storeItem(null, null));
        assertCleared(recycled(new ItemCheckoutAdapter(app(), store)), R.id.image_item);
    }

    @Test
    public void listsReverseOnRequestAndShowEmptyWhenTheFeedFails() {
        ActivityController<ListVideos> leaders = Robolectric.buildActivity(ListVideos.class, new Intent(app(), ListVideos.class)
                .putExtra("rssurl", "https://media.app-cdn.example/RSS/group-leaders-english.xml").putExtra("reverse", true)).setup();
        waitFor("leader rows", () -> rowCount(leaders.get(), R.id.list_videos) == 2);
        // With reverse set, the feed's second item ("talk 2") comes first.
        assertEquals("group-leaders talk 2 (english)", rowTitle(leaders.get(), 0));
        leaders.pause().stop().destroy();
        ListVideos missing = start(ListVideos.class, new Intent(app(), ListVideos.class)
                .putExtra("rssurl", "https://media.app-cdn.example/RSS/no-such-feed-english.xml"));
        // A feed that cannot be fetched shows the empty text and no rows.
        waitFor("the empty text", () -> missing.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rowCount(missing, R.id.list_videos));
    }

    @Test
    public void podcastListTogglesBetweenAustralianAndUsaCalls() {
        MemberUser member = savedMember();
        member.countrycode = "AU";
        // Saving the member with country AU makes the list open on the Australian feed.
        SessionStore.saveFusionUser(app(), member);
        ListVideoNoImageMp3 podcasts = start(ListVideoNoImageMp3.class, new Intent(app(), ListVideoNoImageMp3.class)
                .putExtra("rssurl", "http://www.site.example/xappmobvid/category/guestpodcast/feed/"));
        waitFor("australian rows", () -> rowCount(podcasts, R.id.list_videos) == 2);
        assertEquals("distributorpodcast-australia episode 1", rowTitle(podcasts, 0));
        TextView calls = podcasts.findViewById(R.id.text_calls);
        // The toggle label names the feed you switch to, not the one on screen.
        assertEquals("USA Calls", calls.getText().toString());
        click(podcasts, R.id.layout_calls);
        waitFor("usa rows", () -> rowTitle(podcasts, 0).equals("guestpodcast episode 1"));
        assertEquals("AU Calls", calls.getText().toString());
        // The guest podcast feed was fetched exactly once, after the toggle, not when the screen
        // started.
        assertEquals(1, StubServer.received("/guestpodcast/feed/").size());
    }

    @Test
    public void j28_webPagesCloseOnACompletePageAndPdfOpensInTheViewer() {
        String form = "http://member1001.member-shop.example/find.php?lang=US";
        // Both join screens are checked for the same URL handling.
        for (Class<? extends Activity> screen : Arrays.asList(JoinTheTeamLayout.class, JoinTheTeamLayoutFullScreenView.class)) {
            Activity page = start(screen, new Intent(app(), screen).putExtra("url", form));
            WebView web = page.findViewById(R.id.web_details);
            assertEquals(form, shadowOf(web).getLastLoadedUrl());
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Returning true means the client takes over the URL, and the next check shows it
            // loads that URL into the same WebView.
            assertTrue(client.shouldOverrideUrlLoading(web, "http://member1001.member-shop.example/join_step2.php"));
            assertEquals("http://member1001.member-shop.example/join_step2.php", shadowOf(web).getLastLoadedUrl());
            assertFalse(page.isFinishing());
            // A join_complete URL finishes the page.
            client.shouldOverrideUrlLoading(web, "http://member1001.member-shop.example/join_complete.php");
            assertTrue(page.isFinishing());
        }
        PDFViewer pdf = start(PDFViewer.class, new Intent(app(), PDFViewer.class).putExtra("url", "https://files.example/brochure.pdf"));
        // The PDF is opened in the Google Docs viewer with embedded=true, and the file URL is
        // appended as it is, without encoding.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://files.example/brochure.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.web_details)).getLastLoadedUrl());
    }

    /** What the orientation sensor reports when the phone is held upright. */
    private static void turnPortrait(NewWebView page) {
        try {
            // The listener is private, so it is reached by reflection. If the field is renamed,
            // the test fails with an AssertionError.
            Field listener = NewWebView.class.getDeclaredField("myOrientationEventListener");
            listener.setAccessible(true);
            ((OrientationEventListener) listener.get(page)).onOrientationChanged(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ElviRoRssItem feedItem(String title, String featuredImage) {
        ElviRoRssItem item = new ElviRoRssItem();
        item.title = title;
        item.featuredImage = featuredImage;
        item.description = "";
        return item;
    }

    private static Item storeItem(String title, String featuredImage) {
        Item item = new Item();
        item.title = title;
        item.featuredImage = featuredImage;
        item.price = "19.50";
        item.quantity = 1;
        return item;
    }

    /** The row of the first item, recycled for the second, as a scrolling list does. */
    private static View recycled(RecyclerView.Adapter adapter) {
        // onCreateViewHolder is called directly with a FrameLayout parent and no RecyclerView, so
        // only what the adapter's own binding sets is checked.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    private static void assertCleared(View row, int imageId) {
        // Passes only if binding the second item cleared the image left by the first.
        assertNull(((ImageView) row.findViewById(imageId)).getDrawable());
    }

    private static Intent openRow(Activity list, int position) {
        tapRow(list, position);
        return nextStarted(list);
    }

    private static String videoUri(Activity player) {
        // Reads the URI the activity set on its VideoView from the shadow, so no playback is
        // needed.
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
    }

    private static byte[] served(String url) throws Exception {
        // Fetches the same URL in the test to get the bytes the download should have written.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Video video(String title, String language, File file) {
        Video video = new Video();
        video.title = title;
        video.language = language;
        // The record points at the local file's path, as a finished download does.
        video.url = file.getPath();
        return video;
    }

    private static void saveVideos(Video... videos) {
        VideoData data = new VideoData();
        // Wraps the records in VideoData and saves them through CacheDB.
        data.data = new ArrayList<>(Arrays.asList(videos));
        CacheDB.saveVideos(data, app());
    }
}
