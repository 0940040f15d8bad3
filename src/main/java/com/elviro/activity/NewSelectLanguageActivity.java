/*
 * Lets the user pick one of four interface languages. The saved choice is highlighted on entry;
 * tapping a row changes only the pending selection and its highlight, and nothing is stored until
 * the confirm row is tapped. On confirm, the choice is saved. A first-login visit then opens a
 * deep-link URL and closes. Any other visit posts a ChangeLanguageEvent for subscribed screens to
 * relabel, then closes.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.LinksUtil;

import de.greenrobot.event.EventBus;

public class NewSelectLanguageActivity extends Activity {

    private RelativeLayout englishLayout, koreanLayout, spanishLayout, frenchLayout,
            allowLayout;
    private TextView frenchText, spanishText, koreanText, englishText;
    private ImageView frenchView, spanishView, englishView, koreanView;

    /**
     * Pending choice, held as the language's own display name; the same string is compared on
     * entry and written on confirm.
     */
    private String languageSelected;

    /**
     * Read from the launch intent, defaulting to false, and decides which path the confirm row
     * takes.
     */
    private boolean isFirstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_add_new_language);

        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);

        englishLayout = (RelativeLayout) findViewById(R.id.layout_english);
        koreanLayout = (RelativeLayout) findViewById(R.id.layout_korean);
        spanishLayout = (RelativeLayout) findViewById(R.id.layout_spanish);
        frenchLayout = (RelativeLayout) findViewById(R.id.layout_french);

        frenchText = (TextView) findViewById(R.id.text_french);
        spanishText = (TextView) findViewById(R.id.text_spanish);
        koreanText = (TextView) findViewById(R.id.text_korean);
        englishText = (TextView) findViewById(R.id.text_english);

        englishView = (ImageView) findViewById(R.id.button_english_view);
        frenchView = (ImageView) findViewById(R.id.button_french_view);
        koreanView = (ImageView) findViewById(R.id.button_korean_view);
        spanishView = (ImageView) findViewById(R.id.button_spanish_view);

        allowLayout = (RelativeLayout) findViewById(R.id.layout_allow);

        // The stored value is matched against the same four native-name strings the rows write. A
        // value matching none of them leaves every row unselected.
        languageSelected = SessionStore.restoreSavedLanguage(NewSelectLanguageActivity.this);
        // Each label is the language's own name rather than a translation, so every row stays
        // readable whatever language is active.
        englishText.setText("English");
        spanishText.setText("Español");
        koreanText.setText("한국어");
        frenchText.setText("Français");

        if (languageSelected.equals("English")) {
            changeButtons(1);
        } else if (languageSelected.equals("Español")) {
            changeButtons(2);
        } else if (languageSelected.equals("Français")) {
            changeButtons(3);
        } else if (languageSelected.equals("한국어")) {
            changeButtons(4);
        }

        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelected = "English";
                changeButtons(1);
            }
        });
        spanishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelected = "Español";
                changeButtons(2);
            }
        });
        frenchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelected = "Français";
                changeButtons(3);
            }
        });
        koreanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelected = "한국어";
                changeButtons(4);
            }
        });
        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens before the branch, so both paths persist the choice and mark the
                // selector as already shown.
                SessionStore.isSaveLanguage(NewSelectLanguageActivity.this, languageSelected);
                SessionStore.isSaveLanguageSelectorLoaded(NewSelectLanguageActivity.this, true);
                if (isFirstLogin) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil
                            .getDeepLinkUrl(NewSelectLanguageActivity.this)));
                    startActivity(browserIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                    finish();
                } else {
                    // Posted before finish so screens subscribed to the default bus, such as the
                    // member area, relabel while this one closes.
                    EventBus.getDefault()
                            .post(new ChangeLanguageEvent(languageSelected));
                    finish();
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                }
            }
        });
    }

    /**
     * Leaves without saving, so a choice tapped but not confirmed is discarded.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Clears all four markers and then highlights one. The codes are 1 English, 2 Spanish, 3
     * French and 4 Korean, matching the calls in onCreate; any other value leaves all four
     * unselected.
     */
    public void changeButtons(int tab) {
        englishView.setBackgroundResource(R.drawable.language_unselected);
        spanishView.setBackgroundResource(R.drawable.language_unselected);
        koreanView.setBackgroundResource(R.drawable.language_unselected);
        frenchView.setBackgroundResource(R.drawable.language_unselected);
        switch (tab) {
            case 1:
                englishView.setBackgroundResource(R.drawable.language_selected);
                break;
            case 2:
                spanishView.setBackgroundResource(R.drawable.language_selected);
                break;
            case 3:
                frenchView.setBackgroundResource(R.drawable.language_selected);
                break;
            case 4:
                koreanView.setBackgroundResource(R.drawable.language_selected);
                break;
        }
    }
}
