/*
 * Guest menu for the income opportunity, where each of four buttons opens another screen with the
 * extras it needs. Forward navigation slides left, while the back row and the back key close this
 * screen with a right slide.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.utils.LinksUtil;
import com.elviro.views.AutoBgButton;

public class GuestEarnIncome extends Activity {

    private AutoBgButton guestEarnIncomeOverviewVideo;
    private AutoBgButton guestEarnIncomeJoinTheTeam;
    private AutoBgButton guestEarnIncomeOverviewCall;
    private AutoBgButton guestEarnIncomeDocuments;
    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_guest_earn_income);

        guestEarnIncomeDocuments = (AutoBgButton) findViewById(R.id.button_guest_earn_income_documents);
        guestEarnIncomeJoinTheTeam = (AutoBgButton) findViewById(R.id.button_guest_earn_income_join_the_team);
        guestEarnIncomeOverviewCall = (AutoBgButton) findViewById(R.id.button_guest_earn_income_overview_call);
        guestEarnIncomeOverviewVideo = (AutoBgButton) findViewById(R.id.button_guest_earn_income_overview_videos);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);

        guestEarnIncomeOverviewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ListVideos gets the feed address in the rssurl extra and the screen title in
                // title.
                Intent intent = new Intent(GuestEarnIncome.this, ListVideos.class);
                intent.putExtra("rssurl", "http://www.media-site.example/xappmobvid/category/presentations/feed/");
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestEarnIncomeJoinTheTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestEarnIncome.this, JoinTheTeamLayout.class);
                // The join URL is built from the logged-in user's site name, so Shared.loginUser
                // must already be set, which the guest login screen does before reaching here.
                intent.putExtra("url", LinksUtil.getJoinTheTeamUrl(Shared.loginUser.sitename, GuestEarnIncome.this));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestEarnIncomeOverviewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestEarnIncome.this, NewVideoViewWithDownloadActivity.class);
                intent.putExtra("url", "http://media-bucket.example/videos/SizzleCall.mp4");
                // The title is the saved language's OverviewCall message, with "Overview Call" as
                // the fallback text.
                String savedLanguage = SessionStore.restoreSavedLanguage(GuestEarnIncome.this);
                intent.putExtra("title", LanguageJsonExtractor.getMessage(savedLanguage, "OverviewCall", "Overview Call"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestEarnIncomeDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestEarnIncome.this, GuestEarnIncomeDocuments.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the back key: finish, then play the reverse slide.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing first lets the right-slide animation replace the default exit before the
        // standard back handling runs.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }
}
