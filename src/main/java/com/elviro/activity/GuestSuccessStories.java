/*
 * Shows a guest menu of success-story feeds, and every button opens ListVideos with a feed address
 * under "rssurl". The extras differ per button: business success and team leaders set reverse to
 * true, product results sets no reverse flag, and podcasts sets withMp3 instead of reverse. The
 * titles are "Videos", "Team Leaders" or "Articles". The back area finishes the screen with the
 * reversed slide pair, mirroring the forward slide used for every launch.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class GuestSuccessStories extends BaseActivity
{
    /**
     * Found once in onCreate. Each id must exist in the activity_guest_success_stories layout, or
     * the listener setup below throws a NullPointerException.
     */
    private AutoBgButton guestSuccessStoriesBusinessSuccess, guestSuccessStoriesProductResults,
            guestSuccessStoriesTeamLeaders, guestSuccessStoriesTeamPodcasts;

    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With a null window background, only the layout's views paint the screen.
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_guest_success_stories);

        guestSuccessStoriesBusinessSuccess = (AutoBgButton) findViewById(R.id.button_guest_success_stories_business_success);
        guestSuccessStoriesProductResults = (AutoBgButton) findViewById(R.id.button_guest_success_stories_products_result);
        guestSuccessStoriesTeamLeaders = (AutoBgButton) findViewById(R.id.button_guest_success_stories_team_leaders);
        guestSuccessStoriesTeamPodcasts = (AutoBgButton) findViewById(R.id.button_guest_success_stories_team_podcasts);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);

        backToGuest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // overridePendingTransition follows finish so the right-hand slide pair applies to
                // this exit.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        guestSuccessStoriesBusinessSuccess.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestSuccessStories.this, ListVideos.class);

                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/success-stories/feed/");
                // reverse is set to true for this feed, as for team leaders; product results and
                // podcasts do not set it.
                i.putExtra("reverse", true);
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestSuccessStoriesProductResults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestSuccessStories.this, ListVideos.class);
                // No reverse extra is put here, so for this feed the launched screen receives no
                // reverse flag at all. This differs from the same testimonials feed opened from
                // GuestImproveYourHealth.
                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/testimonials/feed/");
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestSuccessStoriesTeamLeaders.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestSuccessStories.this, ListVideos.class);
                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/team-leaders/feed/");
                i.putExtra("reverse", true);
                // This is the only button here with a title other than "Videos" or "Articles".
                i.putExtra("title", "Team Leaders");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestSuccessStoriesTeamPodcasts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestSuccessStories.this, ListVideos.class);
                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/guestpodcast/feed/");
                // withMp3 is put instead of reverse, so this launch carries that flag alone with
                // the "Articles" title.
                i.putExtra("withMp3", true);
                i.putExtra("title", "Articles");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
}
