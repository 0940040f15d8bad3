package com.elviro.activity;

import android.os.Bundle;

import com.elviro.Shared;

/**
 * The member events page for the member's country ("US" without one), shown in the
 * JoinTheTeamLayout WebView.
 */
public class MemberEvents extends JoinTheTeamLayout {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String countryCode = Shared.loginUser.countrycode != null ? Shared.loginUser.countrycode : "US";
        getIntent().putExtra("url", "https://www.events.example/members/events_tfwebsite.php?cntry=" + countryCode);
        super.onCreate(savedInstanceState);
    }
}
