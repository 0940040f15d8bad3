/*
 * Team gear menu. The back button finishes with a slide-out transition. Checkout opens
 * MemberAreaCheckout. The items button opens ListItems, passing a feed URL under the "rssurl"
 * extra and the title "Items", so the list screen knows what to load and what to show.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class MemberAreaTeamGear extends BaseActivity {

    private RelativeLayout backToGuest;
    private AutoBgButton memberAreaCheckout;
    private AutoBgButton memberAreaTeamItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_team_gear);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        memberAreaTeamItems = (AutoBgButton) findViewById(R.id.button_member_area_team_gear_team_items);
        memberAreaCheckout = (AutoBgButton) findViewById(R.id.button_member_area_team_gear_checkout);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes before overridePendingTransition so the exit uses the right-slide
                // animation.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        memberAreaCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MemberAreaTeamGear.this, MemberAreaCheckout.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberAreaTeamItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListItems gets the store feed address and the header text through these two
                // extras.
                Intent in = new Intent(MemberAreaTeamGear.this, ListItems.class);
                in.putExtra("rssurl", "http://www.site-two.example/xappmobvid/category/store/feed/");
                in.putExtra("title", "Items");
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
}
