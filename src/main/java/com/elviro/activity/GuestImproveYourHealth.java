/*
 * Shows a guest menu of health topics and sends each button to another screen. The product-details
 * and product-results buttons open ListVideos, passing a feed address under "rssurl", a reverse
 * flag and a title in the Intent extras. The science button opens JoinTheTeamLayout with a page
 * address under "url", and the brochures button opens GuestProductBrochures with no extras.
 * Forward moves slide in from the left, and the back area finishes the screen with the right-hand
 * slide pair, so the two directions mirror each other.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class GuestImproveYourHealth extends BaseActivity
{
    /**
     * Looked up once in onCreate and given listeners there. Each id must exist in the layout, or
     * findViewById returns null and the later setOnClickListener call throws a
     * NullPointerException.
     */
    private AutoBgButton guestImproveYourHealthProductDetails, guestImproveYourHealthProductResults,
            guestImproveYourHealthKyaniScience, guestImproveYourHealthProductBrochures, guestImproveYourHealthOrderProducts;

    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With a null window background, only the layout's own views paint the screen.
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_guest_improve_your_health);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);

        guestImproveYourHealthProductDetails = (AutoBgButton) findViewById(R.id.button_guest_improve_your_health_product_details);
        guestImproveYourHealthProductResults = (AutoBgButton) findViewById(R.id.button_guest_improve_your_health_product_results);
        guestImproveYourHealthKyaniScience = (AutoBgButton) findViewById(R.id.button_guest_improve_your_health_kyani_science);
        guestImproveYourHealthProductBrochures = (AutoBgButton) findViewById(R.id.button_guest_improve_your_health_product_brochures);
        guestImproveYourHealthOrderProducts = (AutoBgButton) findViewById(R.id.button_guest_improve_your_health_other_products);

        guestImproveYourHealthProductDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestImproveYourHealth.this, ListVideos.class);
                // The extras are keyed by plain strings, so these keys must match exactly what
                // ListVideos reads.
                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/product/feed/");
                i.putExtra("reverse", true);
                i.putExtra("title", "Videos");
                startActivity(i);
                // Called straight after startActivity, so this slide pair replaces the default
                // transition for this launch only.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestImproveYourHealthProductResults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestImproveYourHealth.this, ListVideos.class);
                // The extras match the product-details button; only the feed category in the
                // address differs.
                i.putExtra("rssurl", "http://www.video-portal.example/xappmobvid/category/testimonials/feed/");
                i.putExtra("reverse", true);
                i.putExtra("title", "Videos");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestImproveYourHealthKyaniScience.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestImproveYourHealth.this,JoinTheTeamLayout.class);
                // JoinTheTeamLayout passes whatever string arrives under "url" straight to its
                // WebView's loadUrl.
                i.putExtra("url", "http://www.kyaniscience.com");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestImproveYourHealthProductBrochures.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No extras are needed, because GuestProductBrochures holds its own document
                // addresses.
                Intent i = new Intent(GuestImproveYourHealth.this, GuestProductBrochures.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestImproveYourHealthOrderProducts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        backToGuest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Called right after finish, so the reversed slide pair animates this screen's
                // exit and mirrors the forward slides.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
    }
}
