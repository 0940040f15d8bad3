/*
 * Drives the guest Health screen end to end under Robolectric, tapping its tabs and checking which
 * screen or URL each tap starts. Each test seeds a saved guest first, then launches the activity,
 * and waits for list rows before tapping them. Tapping a button or tab queues a started intent,
 * and each intent is read back before the next tap. The second test checks two order rules: a
 * guest whose sample request is "NO" gets no sample option, and the Korean language setting is
 * refused.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.activity.FeedingChildrenWebinarActivity;
import com.elviro.activity.GuestOrderActivity;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewWebView;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.model.MemberUser;
import com.elviro.model.WebinarsItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class GuestHealthTest extends AppTestBase {

    /**
     * Covers every Health tab in one pass, including the child screens for the sample order and
     * the charity video.
     */
    @Test
    public void j07_healthVideosScienceOrderCharityAndEarn() {
        savedGuest(true);
        NewGuestHealthActivity health = start(NewGuestHealthActivity.class);
        // Waits for the two product videos to arrive as rows, because the play button acts on that
        // list.
        waitFor("product videos", () -> rowCount(health, R.id.list_videos) == 2);
        // With no row tapped, play opens the audio player for product-2. After row 1 is tapped,
        // play opens the web view for video 1 with its HTML body and page link.
        click(health, R.id.button_play);
        Intent mp3 = nextStarted(health);
        assertEquals(NewWebViewMp3.class.getName(), mp3.getComponent().getClassName());
        assertEquals("https://media.app-cdn.example/audio/product-2.mp3", mp3.getStringExtra("mp3Url"));
        tapRow(health, 1);
        click(health, R.id.button_play);
        Intent article = nextStarted(health);
        assertEquals(NewWebView.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").startsWith("<p>product video 1</p>"));
        assertEquals("http://www.video-portal.example/product/video-1/", article.getStringExtra("linkUrl"));
        click(health, R.id.layout_success);
        // The success tab replaces the rows in the same list, so the wait also checks the first
        // title to be sure the new feed has replaced the product rows.
        waitFor("success stories", () -> rowCount(health, R.id.list_videos) == 2 && rowTitle(health, 0).equals("testimonials talk 2 (english)"));

        click(health, R.id.layout_science);
        WebView science = health.findViewById(R.id.web_details);
        assertEquals("https://www.kyaniscience.com", shadowOf(science).getLastLoadedUrl());
        // Fires page-start by hand on the web view client so the loading dialog appears, then
        // switching to the order tab must hide it.
        shadowOf(science).getWebViewClient().onPageStarted(science, "https://www.kyaniscience.com", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        click(health, R.id.layout_order);
        assertFalse("the page's dialog is left over the order tab", loading.isShowing());
        click(health, R.id.layout_order_products);
        assertTrue(nextStarted(health).getDataString().startsWith("https://member1001.member-shop.example/app_order.php?source=MOBILEAPP&lang=US&"));
        click(health, R.id.layout_request_sample);
        // Launches the sample screen with the intent the Health screen started, so its web view
        // loads the sample URL built from that intent.
        GuestOrderActivity sample = start(GuestOrderActivity.class, nextStarted(health));
        assertTrue(shadowOf((WebView) sample.findViewById(R.id.web_details)).getLastLoadedUrl()
                .startsWith("https://member1001.member-shop.example/app_sample.php?source=MOBILEAPP&lang=US&"));

        click(health, R.id.layout_charity);
        FeedingChildrenWebinarActivity charity = start(FeedingChildrenWebinarActivity.class, nextStarted(health));
        waitFor("charity video", () -> "Feeding children (US)".equals(((TextView) charity.findViewById(R.id.text_title)).getText().toString()));
        assertEquals("https://media.app-cdn.example/videos/potatopak-1.mp4", shadowOf((VideoView) charity.findViewById(R.id.video_view)).getVideoURIString());
        // An empty webinar result, posted on the default EventBus, must lead to the "Cannot Load
        // Video.." alert. The looper is idled so the posted event is handled before the alert is
        // read.
        EventBus.getDefault().post(new FeedingChildrenWebinarActivity.WebinarListResult(new ArrayList<WebinarsItem>()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot Load Video..", alertText());
        ShadowDialog.getLatestDialog().dismiss();
        click(charity, R.id.layout_donate);
        assertEquals("http://member1001.meal-giving.example", nextStarted(charity).getDataString());
        click(health, R.id.layout_earn);
        assertEquals(NewGuestWealthActivity.class.getName(), nextStarted(health).getComponent().getClassName());
        // After a rotation the fragment container must hold exactly one child, so the tab content
        // is not added twice.
        assertEquals(1, ((ViewGroup) rotated(NewGuestHealthActivity.class, health.getIntent()).findViewById(R.id.layout_fragment)).getChildCount());
    }

    /**
     * Relies on the object from savedGuest(true) being the one the screen reads, since it is
     * changed without being saved again.
     */
    @Test
    public void orderGates_sampleNeedsYesAndKoreanIsRefused() {
        MemberUser guest = savedGuest(true);
        guest.sampleRequest = "NO";
        NewGuestHealthActivity health = start(NewGuestHealthActivity.class);
        click(health, R.id.layout_order);
        assertEquals(View.GONE, health.findViewById(R.id.layout_request_sample).getVisibility());
        click(health, R.id.layout_order_products);
        assertEquals(Intent.ACTION_VIEW, nextStarted(health).getAction());

        // Stores Korean as the app language, so a fresh Health screen refuses the order tab.
        SessionStore.isSaveLanguage(app(), "한국어");
        NewGuestHealthActivity korean = start(NewGuestHealthActivity.class);
        click(korean, R.id.layout_order);
        assertEquals("한국어에 액세스 할 수 없습니다", alertText());
        // The order layout is never inflated for Korean, so the lookup returns null and no
        // activity is started.
        assertNull(korean.findViewById(R.id.layout_order_products));
        assertNull(shadowOf(korean).getNextStartedActivity());
    }
}
