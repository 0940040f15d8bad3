/*
 * Shows the first wizard screen with the user's profile photo and intro text, and moves on to
 * WizardTwoActivity. Next stores step one as done and passes stepDone to the next screen; Back
 * closes this screen. When step one is already stored as done, onCreate opens step two at once
 * with justGo and leaves this screen beneath it. On EventBus the screen handles only language
 * changes, which set its three texts.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

public class WizardOneActivity extends BaseActivity {

    private RelativeLayout backLayout, nextLayout, imageLayout;
    private ImageView profileImage;
    private SmartTextView introText, nextText, backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_one);
        // Registered so that ChangeLanguageEvent reaches this screen; onDestroy unregisters it.
        EventBus.getDefault().register(WizardOneActivity.this);

        imageLayout = (RelativeLayout) findViewById(R.id.layout_image);
        profileImage = (ImageView) findViewById(R.id.image_profile);
        introText = (SmartTextView) findViewById(R.id.text_intro);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        backText = (SmartTextView) findViewById(R.id.text_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_green_right);
        nextText = (SmartTextView) findViewById(R.id.text_next);


        loadProfile();

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionStore.isWizardStepOneDone(WizardOneActivity.this, true);
                Intent intent = new Intent(WizardOneActivity.this, WizardTwoActivity.class);
                intent.putExtra("stepDone", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        // A returning user skips this screen, and step two receives justGo rather than stepDone.
        if (SessionStore.restoreIsWizardStepOneDone(this)) {
            Intent intent = new Intent(this, WizardTwoActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void loadProfile() {
        // Restores the logged-in user into Shared.loginUser before reading the photo; when
        // photo_name is null no image is requested and the view keeps its layout content.
        Shared.loginUser = SessionStore.restoreFusionUser(this);
        if (Shared.loginUser.photo_name != null) {
            Picasso.with(WizardOneActivity.this).load(Shared.loginUser.photo_name).into(profileImage);
        }
    }


    /**
     * The three texts are set only when this event arrives; each lookup passes the English text
     * given here as the default.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        String currentLanguage = SessionStore.restoreSavedLanguage(this);
        introText.setText(LanguageJsonExtractor.getMessage(currentLanguage, "introText", "Welcome to Team Fusion and congratulations on making the best decision of your life!\n\nIntroduction and Basic Instructions"));
        backText.setText(LanguageJsonExtractor.getMessage(currentLanguage, "Back", "Back"));
        nextText.setText(LanguageJsonExtractor.getMessage(currentLanguage, "Next", "Next"));


    }


}
