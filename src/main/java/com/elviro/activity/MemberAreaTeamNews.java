package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.utils.LinksUtil;
import com.elviro.views.AutoBgButton;

import de.greenrobot.event.EventBus;

/**
 * Member-area team news menu. It shows the unread alert count and opens the alerts, updates and
 * podcast screens.
 */
public class MemberAreaTeamNews extends BaseActivity {

    private RelativeLayout backToGuest;
    private AutoBgButton memberTeamNewsTeamAlerts;
    private AutoBgButton memberTeamNewsTeamUpdates;
    private AutoBgButton memberTeamnNewsTeamPodcast;
    private TextView numberText;
    private RelativeLayout teamNewsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_area_team_news);

        // Registration lets NotifEvent posts refresh the badge. It is paired with the unregister
        // in onDestroy, so the two must stay together.
        EventBus.getDefault().register(this);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        memberTeamNewsTeamAlerts = (AutoBgButton) findViewById(R.id.button_member_team_news_team_alerts);
        memberTeamNewsTeamUpdates = (AutoBgButton) findViewById(R.id.button_member_team_news_team_updates);
        memberTeamnNewsTeamPodcast = (AutoBgButton) findViewById(R.id.button_member_team_news_team_podcast);
        teamNewsLayout = (RelativeLayout) findViewById(R.id.layout_team_alerts);
        numberText = (TextView) findViewById(R.id.text_number);

        // This must run after the view lookups above, because it writes to teamNewsLayout and
        // numberText.
        loadBadgeCount();

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Going back slides right. Forward navigation below uses the mirrored
                // slide_in_left/slide_out_left pair.
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

            }
        });

        memberTeamNewsTeamAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberAreaTeamNews.this, MemberAreaTeamNewsTeamAlerts.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTeamNewsTeamUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberAreaTeamNews.this, ListVideosNoImage.class);
                // Every list screen in these files gets its feed under "rssurl" and its heading
                // under "title".
                i.putExtra("rssurl", LinksUtil.getTeamUpdatesMember(MemberAreaTeamNews.this));
                i.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaTeamNews.this),
                        "Articles", "Articles"));
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        memberTeamnNewsTeamPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberAreaTeamNews.this, ListVideoNoImageMp3.class);
                i.putExtra("rssurl", "http://www.feeds.example/xappmobvid/category/guestpodcast/feed/");
                i.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaTeamNews.this), "Videos", "Videos"));
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The badge is hidden when the stored count is below 1, which covers zero and negative values.
     * Otherwise it shows the count, so 3 shows "3".
     */
    private void loadBadgeCount() {
        if (SessionStore.restoreIsBadgeCount(MemberAreaTeamNews.this) < 1) {
            teamNewsLayout.setVisibility(View.GONE);
        } else {
            numberText.setText("" + SessionStore.restoreIsBadgeCount(MemberAreaTeamNews.this));
            teamNewsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus calls this on the main thread, so views can be updated directly.
     */
    public void onEventMainThread(NotifEvent e) {
        loadBadgeCount();
    }

    /**
     * Carries no data. Receiving it only makes this screen re-read the stored count.
     */
    public static class NotifEvent {

    }
}
