/*
 * Member presenter menu with three buttons. The back button finishes with the slide-out
 * transition. The slide presentation opens a web page through ACTION_VIEW, but only when the saved
 * language is exactly "English"; for any other language it shows an alert. The webinar button
 * opens PresentationsActivity.
 */
package com.elviro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.utils.NetUtils;

public class MemberAreaPresenter extends BaseActivity {

    private RelativeLayout backToGuest;
    private RelativeLayout memberPesenterDfyWebinar;
    private RelativeLayout memberPresenterSlidePresentation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_area_presenter);

        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        memberPesenterDfyWebinar = (RelativeLayout) findViewById(R.id.layout_dfy_webinar);
        memberPresenterSlidePresentation = (RelativeLayout) findViewById(R.id.layout_slide_presentation);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes before overridePendingTransition so the exit uses the right-slide
                // animation.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        memberPresenterSlidePresentation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The equals check is case-sensitive, so a saved "english" gets the alert. It is
                // called on the returned value, so restoreSavedLanguage must not return null.
                if (SessionStore.restoreSavedLanguage(MemberAreaPresenter.this).equals("English")) {

                    // ACTION_VIEW hands the page to whatever app handles web links, usually the
                    // browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.site-two.example/dfynew/indexshow.php?s=01"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {
                    NetUtils.showAlert(MemberAreaPresenter.this, "Alert", "Accessible only to English language");
                }
            }
        });

        memberPesenterDfyWebinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(MemberAreaPresenter.this, PresentationsActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

    }
}
