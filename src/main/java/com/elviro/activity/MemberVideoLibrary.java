package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

/**
 * Menu of four video categories. Each button opens ListVideos with the feed for one category.
 */
public class MemberVideoLibrary extends BaseActivity {

    private RelativeLayout backToGuest;
    private AutoBgButton memberAreaVideoLibraryOpportunity;
    private AutoBgButton memberAreaVideoLibrarySuccessStories;
    private AutoBgButton memberAreaVideoLibraryProductVideos;
    private AutoBgButton memberAreaVideoLibraryProductTestimonials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no window background, only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_video_library);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        memberAreaVideoLibraryOpportunity = (AutoBgButton) findViewById(R.id.button_member_video_library_opportunity);
        memberAreaVideoLibrarySuccessStories = (AutoBgButton) findViewById(R.id.button_member_video_library_success_stories);
        memberAreaVideoLibraryProductVideos = (AutoBgButton) findViewById(R.id.button_member_video_library_product_videos);
        memberAreaVideoLibraryProductTestimonials = (AutoBgButton) findViewById(R.id.button_member_video_library_product_testimonials);

        // Back closes the screen and slides right.
        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        memberAreaVideoLibraryOpportunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberVideoLibrary.this, ListVideos.class);
                // The feeds differ only in the category path. The title is a fixed "Videos" and is
                // not looked up through LanguageJsonExtractor.
                i.putExtra("rssurl", "http://www.feeds.example/xappmobvid/category/presentations/feed/");
                i.putExtra("title", "Videos");
                startActivity(i);
                // Forward navigation slides left, mirroring the back transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        memberAreaVideoLibrarySuccessStories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberVideoLibrary.this, ListVideos.class);
                i.putExtra("rssurl", "http://www.feeds.example/xappmobvid/category/success-stories/feed/");
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        memberAreaVideoLibraryProductVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberVideoLibrary.this, ListVideos.class);
                i.putExtra("rssurl", "http://www.feeds.example/xappmobvid/category/product/feed/");
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        memberAreaVideoLibraryProductTestimonials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberVideoLibrary.this, ListVideos.class);
                i.putExtra("rssurl", "http://www.feeds.example/xappmobvid/category/testimonials/feed/");
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });
    }
}
