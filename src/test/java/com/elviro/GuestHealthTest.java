package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.FeedingChildrenWebinarActivity;
import com.elviro.activity.GuestOrderActivity;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewWebView;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.model.MemberUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GuestHealthTest extends AppTestBase {

    @Test
    public void j07_healthVideosScienceOrderCharityAndEarn() {
        savedGuest(true);
        NewGuestHealthActivity health = start(NewGuestHealthActivity.class);
        waitFor("product videos", () -> rows(health) == 2);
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
        waitFor("success stories", () -> rows(health) == 2 && rowTitle(health, 0).equals("testimonials talk 2 (english)"));

        click(health, R.id.layout_science);
        assertEquals("https://www.kyaniscience.com", shadowOf((WebView) health.findViewById(R.id.web_details)).getLastLoadedUrl());
        click(health, R.id.layout_order);
        click(health, R.id.layout_order_products);
        assertTrue(nextStarted(health).getDataString().startsWith("https://member1001.member-shop.example/app_order.php?source=MOBILEAPP&lang=US&"));
        click(health, R.id.layout_request_sample);
        GuestOrderActivity sample = start(GuestOrderActivity.class, nextStarted(health));
        assertTrue(shadowOf((WebView) sample.findViewById(R.id.web_details)).getLastLoadedUrl()
                .startsWith("https://member1001.member-shop.example/app_sample.php?source=MOBILEAPP&lang=US&"));

        click(health, R.id.layout_charity);
        FeedingChildrenWebinarActivity charity = start(FeedingChildrenWebinarActivity.class, nextStarted(health));
        waitFor("charity video", () -> "Feeding children (US)".equals(((TextView) charity.findViewById(R.id.text_title)).getText().toString()));
        assertEquals("https://media.app-cdn.example/videos/potatopak-1.mp4", shadowOf((VideoView) charity.findViewById(R.id.video_view)).getVideoURIString());
        click(charity, R.id.layout_donate);
        assertEquals("http://member1001.meal-giving.example", nextStarted(charity).getDataString());
        click(health, R.id.layout_earn);
        assertEquals(NewGuestWealthActivity.class.getName(), nextStarted(health).getComponent().getClassName());
    }

    @Test
    public void orderGates_sampleNeedsYesAndKoreanIsRefused() {
        MemberUser guest = savedGuest(true);
        guest.sampleRequest = "NO";
        NewGuestHealthActivity health = start(NewGuestHealthActivity.class);
        click(health, R.id.layout_order);
        assertEquals(View.GONE, health.findViewById(R.id.layout_request_sample).getVisibility());
        click(health, R.id.layout_order_products);
        assertEquals(Intent.ACTION_VIEW, nextStarted(health).getAction());

        SessionStore.isSaveLanguage(app(), "한국어");
        NewGuestHealthActivity korean = start(NewGuestHealthActivity.class);
        click(korean, R.id.layout_order);
        assertEquals("한국어에 액세스 할 수 없습니다", alertText());
        assertNull(korean.findViewById(R.id.layout_order_products));
        assertNull(shadowOf(korean).getNextStartedActivity());
    }

    static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.list_videos);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** A row of the screen's list, laid out as the screen would. */
    static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(Activity screen, int position) {
        row(screen, R.id.list_videos, position).findViewById(R.id.layout_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rowTitle(Activity screen, int position) {
        return ((TextView) row(screen, R.id.list_videos, position).findViewById(R.id.text_title)).getText().toString();
    }

    static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString().trim();
    }
}
