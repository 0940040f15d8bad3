/*
 * Menu of three documents, where each button opens PDFViewer with a fixed PDF address in the url
 * extra; the back row and the back key close the screen with a right-slide animation.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.views.AutoBgButton;

public class GuestEarnIncomeDocuments extends Activity {

    private AutoBgButton kyaniOverview;
    private AutoBgButton kyaniCare;
    private AutoBgButton compensation;
    private RelativeLayout backToGuest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_guest_earn_income_documents);

        kyaniCare = (AutoBgButton) findViewById(R.id.button_kyani_care);
        kyaniOverview = (AutoBgButton) findViewById(R.id.button_kyani_overview);
        compensation = (AutoBgButton) findViewById(R.id.button_compensation);

        kyaniCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PDFViewer reads the document address from the url extra, and the three buttons
                // differ only in that value.
                Intent intent = new Intent(GuestEarnIncomeDocuments.this, PDFViewer.class);
                intent.putExtra("url", "http://www.media-site.example/xappmobvid/wp-content/uploads/product_care.pdf");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        kyaniOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestEarnIncomeDocuments.this, PDFViewer.class);
                intent.putExtra("url", "http://www.media-site.example/xappmobvid/wp-content/uploads/overview.pdf");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        compensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestEarnIncomeDocuments.this, PDFViewer.class);
                intent.putExtra("url", "http://www.media-site.example/xappmobvid/wp-content/uploads/comp_plan.pdf");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the previous one with the reverse slide.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same exit as the back row, applied before the default back handling.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }
}
