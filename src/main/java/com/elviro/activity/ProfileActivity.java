/*
 * Shows the logged-in member's profile, alert badge count and language, and routes to the logout,
 * language-change and alerts screens. onCreate reloads the user from SessionStore into the shared
 * Shared.loginUser, fills the fields and computes the badge through loadBadgeCount. Later updates
 * arrive over the EventBus: NotifEvent recomputes the badge, and ChangeLanguageEvent relabels the
 * screen in the saved language. The activity therefore stays registered from onCreate until
 * onDestroy.
 */
package com.elviro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ProfileActivity extends BaseActivity {

    // views
    private ImageView profileImage;
    private TextView textRepId, textMemberName, textSiteName, textRankName;
    private AutoBgButton logoutButton;
    private TextView languageText;
    private AutoBgButton changeLanguageButton;
    private RelativeLayout backToGuestLayout;
    private SmartTextView logoutText, backText, changeTextLanguage;
    private SmartTextView  repIDLabel, nameLabel, sitenameLabel, ranknameLabel, languageLabel;
    private TextView messageCountText;
    private RelativeLayout alertsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_new_profile);

        // register events
        EventBus.getDefault().register(this);

        // resources
        alertsLayout = (RelativeLayout) findViewById(R.id.layout_alerts);
        messageCountText = (TextView) findViewById(R.id.text_message_count);
        repIDLabel = (SmartTextView)findViewById(R.id.label_rep_id);
        nameLabel = (SmartTextView)findViewById(R.id.label_name);
        sitenameLabel = (SmartTextView)findViewById(R.id.label_sitename);
        ranknameLabel = (SmartTextView)findViewById(R.id.label_rankname);
        languageLabel = (SmartTextView)findViewById(R.id.label_language);
        backToGuestLayout = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        profileImage = (ImageView) findViewById(R.id.image_profile);
        textRepId = (TextView) findViewById(R.id.text_repid);
        textMemberName = (TextView) findViewById(R.id.text_member_name);
        textSiteName = (TextView) findViewById(R.id.text_sitename);
        textRankName = (TextView) findViewById(R.id.text_rankname);
        logoutButton = (AutoBgButton) findViewById(R.id.button_logout);
        languageText = (TextView) findViewById(R.id.text_language);
        changeLanguageButton = (AutoBgButton) findViewById(R.id.button_change_language);
        logoutText = (SmartTextView) findViewById(R.id.text_logout);
        backText = (SmartTextView) findViewById(R.id.text_guest_right_menu_title);
        changeTextLanguage = (SmartTextView) findViewById(R.id.text_change_language);

        // load data
        Shared.loginUser = SessionStore.restoreFusionUser(this);
        // Shared.loginUser has just been reloaded from storage, and loadBadgeCount depends on
        // that, since its alert filter compares against this user's repId.
        loadBadgeCount();

        // load image
        if(Shared.loginUser.photo_name != null) {
            // The photo is loaded only when a photo_name is stored; otherwise the layout's own
            // image stays.
            Picasso.with(this)
                    .load(Shared.loginUser.photo_name)
                    .into(profileImage);
        }

        // initialize texts
        textRepId.setText(Shared.loginUser.repId + "");
        // Concatenating with "" turns each value into a String for display; a null field shows as
        // the text "null".
        textMemberName.setText(Shared.loginUser.MemberName + "");
        textSiteName.setText(Shared.loginUser.sitename + "");
        textRankName.setText(Shared.loginUser.rankname + "");
        languageText.setText(SessionStore.restoreSavedLanguage(this));

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // Confirming closes the profile and posts
                            // NewMemberAreaActivity.LogoutEvent on the bus for its subscriber to
                            // handle. The negative button does nothing beyond the dialog closing.
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                                EventBus.getDefault().post(new NewMemberAreaActivity.LogoutEvent());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                // Each dialog string is looked up by key for the saved language, with an English
                // text as the third argument.
                builder.setMessage(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(ProfileActivity.this),"logoutdialogtext", "Are you sure you want to logout?"))
                        .setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(ProfileActivity.this),"Yes", "YES"), dialogClickListener)
                        .setNegativeButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(ProfileActivity.this),"No", "NO"), dialogClickListener).show();
            }
        });

        backToGuestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        changeLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, NewSelectLanguageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });


        alertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, MemberAreaTeamNewsTeamAlerts.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // unregister events
        EventBus.getDefault().unregister(this);
        // Unregistering here pairs with the register call in onCreate, so the bus stops delivering
        // events to this finished screen.
        super.onDestroy();
    }

    /**
     * Keeps only alerts whose repID equals the logged-in user's repId and returns them in reverse
     * of the stored order. Stored A(own), B(other), C(own) gives C, A.
     */
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> data) {
        ArrayList<Alert> filtered = new ArrayList<>();
        int size = data.size();

        for (int i = 0; i < size; i++) {
            if (data.get(i).repID.equals(Shared.loginUser.repId)) {
                filtered.add(data.get(i));
            }
        }

        Collections.reverse(filtered);
        return filtered;
    }

    /**
     * Derives the badge from the cached alerts and the stored count. The filtered list only
     * decides whether the stored count is reset to 0, which happens when there is no cache or no
     * alert for this user. Otherwise the stored count is shown unchanged. Two alerts for this user
     * with a stored count of 3 displays 3 and puts 3 on the launcher icon. No matching alerts
     * stores 0 and shows "0".
     */
    private void loadBadgeCount() {
        AlertData rawAlerts =  CacheDB.restoreAllAlerts(this);
        ArrayList<Alert> alerts = new ArrayList<>();
        if(rawAlerts != null) {
            alerts.clear();
            alerts.addAll(filterAlerts(rawAlerts.data));
            if (alerts.size() == 0) {
                SessionStore.saveIsBadgeCount(this, 0);
            }
        } else {
            SessionStore.saveIsBadgeCount(this, 0);
        }

        // A count below 1 only sets the text to "0"; the launcher icon is updated only for a
        // positive count.
        if(SessionStore.restoreIsBadgeCount(this) < 1) {
            messageCountText.setText("0");
        } else {
            // The launcher badge call is wrapped so a failure there just prints a trace, and the
            // text still shows the count.
            try {
                //place badge count in homescreen icon
                ShortcutBadger.applyCount(this, SessionStore.restoreIsBadgeCount(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageCountText.setText(SessionStore.restoreIsBadgeCount(this)+"");
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NotifEvent r) {
        loadBadgeCount();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ChangeLanguageEvent r) {
        languageText.setText(SessionStore.restoreSavedLanguage(this));
        repIDLabel.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"RepID", "Rep ID"));
        sitenameLabel.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"sitename", "Sitename"));
        languageLabel.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"language", "Language"));
        ranknameLabel.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"rankname", "Rank Name"));
        nameLabel.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Name", "Name"));
        backText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Back", "Back"));
        logoutText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Logout", "LOGOUT"));
        changeTextLanguage.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"language", "LANGUAGE"));
    }

    /**
     * Empty signal event; receiving it triggers loadBadgeCount.
     */
    public static class NotifEvent {}

}
