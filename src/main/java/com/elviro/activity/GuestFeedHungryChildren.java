/*
 * Screen for the children's meal program: one button opens a details PDF, one opens a donation
 * page outside the app, and one plays a video with a localized title. It extends BaseActivity
 * rather than Activity, and its back row closes it with the right-slide animation.
 */
package com.elviro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.utils.LinksUtil;
import com.elviro.views.AutoBgButton;

public class GuestFeedHungryChildren extends BaseActivity {

    private AutoBgButton guestFeedHungryChildrenDetails;
    private AutoBgButton guestFeedHungryChildrenDonate;
    private AutoBgButton guestFeedHungryChildrenWatchVideo;
    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_guest_feed_hungry_children);

        guestFeedHungryChildrenDetails = (AutoBgButton) findViewById(R.id.button_guest_feed_hungry_children_details);
        guestFeedHungryChildrenDonate = (AutoBgButton) findViewById(R.id.button_guest_feed_hungry_children_donate);
        guestFeedHungryChildrenWatchVideo = (AutoBgButton) findViewById(R.id.button_guest_feed_hungry_children_watch_video);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns to the previous guest screen with the reverse slide.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        guestFeedHungryChildrenDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details open in PDFViewer, which takes the document address from the url
                // extra.
                Intent intent = new Intent(GuestFeedHungryChildren.this, PDFViewer.class);
                intent.putExtra("url", "http://www.media-site.example/xappmobvid/wp-content/uploads/potato_pak.pdf");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestFeedHungryChildrenDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW hands the donation link, built from the logged-in user's site name,
                // to whichever app handles web links; Shared.loginUser must be set before this
                // click.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getFeedHungryDonate(Shared.loginUser.sitename)));
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestFeedHungryChildrenWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video screen gets the file address in url and its heading in title.
                Intent intent = new Intent(GuestFeedHungryChildren.this, NewVideoViewWithDownloadActivity.class);
                intent.putExtra("url", "http://media-bucket.example/videos/PotatoPak.mp4");
                // The heading is the saved language's WatchTheWebinar message, falling back to
                // "Watch The Webinar".
                String savedLanguage = SessionStore.restoreSavedLanguage(GuestFeedHungryChildren.this);
                intent.putExtra("title", LanguageJsonExtractor.getMessage(savedLanguage, "WatchTheWebinar", "Watch The Webinar"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
}
