/*
 * Lists four brochures as buttons, and each click opens PDFViewer with a document address passed
 * under the "url" extra. The four click handlers are identical apart from the file name at the end
 * of that address. Forward moves slide in from the left. The back area finishes this screen with
 * the reversed slide pair, which returns to whichever screen launched it, such as the health menu.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class GuestProductBrochures extends BaseActivity
{
    /**
     * Found once in onCreate. Each one needs a matching id in the layout before its listener is
     * set below, otherwise the setOnClickListener call throws a NullPointerException.
     */
    private AutoBgButton guestProductBrochuresHealthTriangle, guestProductBrochuresSunrise,
            guestProductBrochuresSunset, guestProductBrochuresNitroXtreme;

    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With a null window background, only the layout's own views paint the screen.
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_guest_product_brochures);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);

        guestProductBrochuresHealthTriangle = (AutoBgButton) findViewById(R.id.button_guest_product_brochures_health_triangle);
        guestProductBrochuresSunrise = (AutoBgButton) findViewById(R.id.button_guest_product_brochures_sunrise);
        guestProductBrochuresSunset = (AutoBgButton) findViewById(R.id.button_guest_product_brochures_sunset);
        guestProductBrochuresNitroXtreme = (AutoBgButton) findViewById(R.id.button_guest_product_brochures_nitro_xtreme);

        // Finishing pops this screen off the stack. overridePendingTransition must follow finish
        // so the right-hand pair animates this exit.
        backToGuest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        guestProductBrochuresHealthTriangle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // PDFViewer receives only the url extra; no title or other flags are passed for
                // brochures.
                Intent i = new Intent(GuestProductBrochures.this,PDFViewer.class);
                i.putExtra("url","http://www.video-portal.example/xappmobvid/wp-content/uploads/triangle.pdf");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductBrochuresSunrise.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestProductBrochures.this,PDFViewer.class);
                // Same launch as the health-triangle button; only the file name in the address
                // differs.
                i.putExtra("url","http://www.video-portal.example/xappmobvid/wp-content/uploads/sunrise.pdf");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductBrochuresSunset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestProductBrochures.this,PDFViewer.class);
                // Same launch pattern again, pointing at the sunset document.
                i.putExtra("url","http://www.video-portal.example/xappmobvid/wp-content/uploads/sunset.pdf");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductBrochuresNitroXtreme.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(GuestProductBrochures.this,PDFViewer.class);
                // Last of the four identical handlers; its address ends in the nitro document.
                i.putExtra("url","http://www.video-portal.example/xappmobvid/wp-content/uploads/nitro.pdf");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
}
