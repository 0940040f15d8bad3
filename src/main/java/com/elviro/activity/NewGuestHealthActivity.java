/*
 * Shows the guest health screen, where a tab row swaps the videos, science and order fragments
 * into one container and the charity and earn tabs open other screens or close this one. onCreate
 * binds views, builds the fragments, wires the listeners and then shows the videos tab. A user
 * with no activation value also gets a profile image, an alert counter and GCM device
 * registration. EventBus carries registration ids, save confirmations, badge refreshes and
 * language changes to the onEvent methods. The tab field records which fragment is showing, so a
 * repeated tap does not replace it again.
 */
package com.elviro.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.LoginApi;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.HealthOrderFragment;
import com.elviro.fragment.HealthScienceFragment;
import com.elviro.fragment.HealthVideosFragment;
import com.elviro.fragment.StackFragmentList;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NewGuestHealthActivity extends BaseGuestActivity {
    private ImageView profileImage;
    private RelativeLayout imageLayout;
    private RelativeLayout alertsLayout;
    private TextView messageCountText;
    private AutoBgButton backButton;
    private StackFragmentList fragmentList;
    private RelativeLayout videoLayout;
    private ImageView videoImage;
    private RelativeLayout scienceLayout;
    private ImageView scienceImage;
    private RelativeLayout orderLayout;
    private ImageView orderImage;
    private RelativeLayout charityLayout;
    private ImageView charityImage;
    private RelativeLayout earnLayout;
    /**
     * Tab number: 1 videos, 2 science, 3 order. arrangeTabs also accepts 4 for the charity image,
     * though no listener here sets it.
     */
    private int tab = 1;


    private HealthVideosFragment healthVideosFragment;
    private HealthScienceFragment healthScienceFragment;
    private HealthOrderFragment healthOrderFragment;
    /**
     * Read from the "fromDeeplink" intent extra and passed unchanged to LoginApi.setDeviceID once
     * a registration id arrives.
     */
    private boolean fromDeepLink = false;

    private SmartTextView videoText;
    private SmartTextView orderText;
    private SmartTextView scienceText;
    private SmartTextView charityText;
    private SmartTextView earnText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_new_guest_health);

        // Every onEvent method below depends on this registration. It is undone in onDestroy, so
        // events are handled only while the screen exists.
        EventBus.getDefault().register(this);
        fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);
        // A null activation marks the guest path. The same test decides the header views below,
        // the back button's extra event and the earn tab's target.
        if (Shared.loginUser.activation == null) {
            setDeviceID();
        }
        // The order matters: initViews fills the fields that initClickListeners and the visibility
        // calls below use, and initFragments must run before the first transaction.
        initViews();
        initFragments();
        initClickListeners();
        if (Shared.loginUser.activation == null) {
            this.alertsLayout.setVisibility(View.VISIBLE);
            this.imageLayout.setVisibility(View.VISIBLE);
            if (Shared.loginUser.photo_name != null) {
                // When photo_name is null no load is started, and the image keeps whatever the
                // layout gives it.
                Picasso.with(this).load(Shared.loginUser.photo_name).into(this.profileImage);
            }
            imageLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // start profile activity
                    Intent intent = new Intent(NewGuestHealthActivity.this, ProfileActivityGuest.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });


            // Fills the alert counter from cached alerts and the stored badge count.
            loadBadgeCount();

        } else {
            this.alertsLayout.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.GONE);
            // Removes the profile listener as well as hiding the layout, so the header image opens
            // nothing on this path.
            imageLayout.setOnClickListener(null);
        }
        // The first fragment replaces whatever a recreated screen restored into the container, so
        // the videos tab shows alone; later tab switches replace it too. Each shown fragment is
        // also pushed onto fragmentList.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_fragment, healthVideosFragment)
                .commit();
        fragmentList.push(healthVideosFragment);
        // With tab still at its starting value of 1, this highlights only the videos bar.
        this.arrangeTabs(this.tab);

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Marker event with no data: posting it makes the handler further down rebuild the badge count
     * on the main thread.
     */
    public static class NotifEvent {
        public NotifEvent() {
        }
    }


    public void setDeviceID() {
        isRegisterNewRegId();
    }


    // Registers with GCM again when the app version changed or the guest device id was not saved yet
    public void isRegisterNewRegId() {
        // Registration runs when the installed version name differs from the stored one, or when
        // the guest device id is not yet marked saved. For example, stored "1.0" and installed
        // "1.1" stores "1.1", sets the flag and registers. With the same version and the saved
        // flag true, nothing happens. If getPackageInfo throws, the flag stays false and only the
        // saved-flag test can still start registration.
        boolean is_register_new_reg_id = false;
        try {
            PackageInfo pInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
            String version_name = pInfo.versionName;
            String is_version_name = SessionStore.restoreIsVersionNameNew(getBaseContext());
            if (is_version_name == null) {
                SessionStore.saveIsVersionNameNew(getBaseContext(), version_name);
                is_register_new_reg_id = true;
            } else if (!version_name.equals(SessionStore.restoreIsVersionNameNew(getBaseContext()))) {
                SessionStore.saveIsVersionNameNew(getBaseContext(), version_name);
                is_register_new_reg_id = true;
            } else {
                is_register_new_reg_id = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (is_register_new_reg_id) {
            // Clearing the saved flag means a later launch registers again until SetDeviceIDEvent
            // sets it back to true.
            SessionStore.isSaveDeviceIdGuest(this, false);
            Shared.isFromMember = false;
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else if (!SessionStore.restoreIsSaveDeviceIdGuest(this)) {
            Shared.isFromMember = false;
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. A grant reruns the registration check, and a denial or
        // an empty result shows an alert. Other codes reach only the super call.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRegisterNewRegId();
                } else {
                    NetUtils.showAlert(NewGuestHealthActivity.this, "ALERT", "Please allow read phone state permission!");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Relabels the five tab texts from the saved language, passing each English word as both the
     * key and the third argument. The tab images are not touched.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {

        this.videoText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this), "VIDEOS", "VIDEOS"));
        this.scienceText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this), "SCIENCE", "SCIENCE"));
        this.orderText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this), "ORDER", "ORDER"));
        this.charityText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this), "CHARITY", "CHARITY"));
        this.earnText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this), "EARN", "EARN"));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Carries one registration id to the async handler below.
     */
    public static class SetDeviceID {
        public String registrationId;

        public SetDeviceID(String registrationId) {
            this.registrationId = registrationId;
        }

    }

    /**
     * EventBus runs onEventAsync off the main thread, so the LoginApi call does not run on the UI
     * thread. The id string is stored first, then sent with the user's sitename and the deep-link
     * flag.
     */
    public void onEventAsync(SetDeviceID setDeviceID) {
        SessionStore.isSaveDeviceIDString(NewGuestHealthActivity.this, setDeviceID.registrationId);
        LoginApi.setDeviceID(true, NewGuestHealthActivity.this, Shared.loginUser.sitename, setDeviceID.registrationId, fromDeepLink);
    }

    /**
     * Marker event. Its handler marks the guest device id as saved, which stops isRegisterNewRegId
     * from registering again until the version name changes.
     */
    public static class SetDeviceIDEvent {
    }

    public void onEventMainThread(SetDeviceIDEvent setDeviceIDEvent) {
        SessionStore.isSaveDeviceIdGuest(NewGuestHealthActivity.this, true);
    }

    /**
     * Keeps only the alerts whose repID equals the current user's sitename, then reverses their
     * order. For example, [a(X), b(Y), c(X)] with sitename X gives [c, a]. An empty input gives an
     * empty list.
     */
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> allAlerts) {

        ArrayList<Alert> alerts = new ArrayList<>();
        for (int i = 0; i < allAlerts.size(); i++) {
            if (allAlerts.get(i).repID.equals(Shared.loginUser.sitename))
                alerts.add(allAlerts.get(i));
        }
        Collections.reverse(alerts);
        return alerts;
    }


    /**
     * The stored badge count is reset to 0 only when there is no cache or no alert matches.
     * Otherwise the stored value is shown as it is, not the number of matches. For example, a
     * stored 3 with two matching alerts still shows 3.
     */
    private void loadBadgeCount() {
        AlertData loadingAlerts = CacheDB.restoreGuestAlerts(NewGuestHealthActivity.this);
        ArrayList<Alert> alerts = new ArrayList<Alert>();
        if (loadingAlerts != null) {
            alerts.clear();
            alerts.addAll(filterAlerts(loadingAlerts.data));
            if (alerts.size() == 0) {
                SessionStore.saveIsGuestBadgeCount(NewGuestHealthActivity.this, 0);
            }
        } else {
            SessionStore.saveIsGuestBadgeCount(NewGuestHealthActivity.this, 0);
        }
        // show alert count
        if (SessionStore.restoreIsGuestBadgeCount(NewGuestHealthActivity.this) < 1) {
            messageCountText.setText("0");
        } else {
            try {
                // Sets the launcher icon badge. A failure is printed and the counter text below is
                // still updated.
                ShortcutBadger.applyCount(NewGuestHealthActivity.this, SessionStore.restoreIsGuestBadgeCount(NewGuestHealthActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageCountText.setText(SessionStore.restoreIsGuestBadgeCount(NewGuestHealthActivity.this) + "");
        }

    }

    /**
     * Rebuilds the counter each time a NotifEvent is posted.
     */
    public void onEventMainThread(NotifEvent notifEvent) {
        loadBadgeCount();
    }


    /**
     * Must run after setContentView. The earn tab has no image field, so arrangeTabs never
     * highlights it.
     */
    public void initViews() {
        this.profileImage = findViewById(R.id.image_profile);
        this.imageLayout = findViewById(R.id.layout_image);
        this.alertsLayout = findViewById(R.id.layout_alerts);
        this.messageCountText = findViewById(R.id.text_message_count);
        this.backButton = findViewById(R.id.button_back);
        this.videoLayout = findViewById(R.id.layout_video);
        this.videoImage = findViewById(R.id.image_video);
        this.videoText = findViewById(R.id.text_videos);
        this.orderLayout = findViewById(R.id.layout_order);
        this.orderImage = findViewById(R.id.image_order);
        this.orderText = findViewById(R.id.text_order);
        this.scienceLayout = findViewById(R.id.layout_science);
        this.scienceImage = findViewById(R.id.image_science);
        this.scienceText = findViewById(R.id.text_science);
        this.charityLayout = findViewById(R.id.layout_charity);
        this.charityImage = findViewById(R.id.image_charity);
        this.charityText = findViewById(R.id.text_charity);
        this.earnLayout = findViewById(R.id.layout_earn);
        this.earnText = findViewById(R.id.text_earn);
    }


    /**
     * Each fragment is created once and reused on every switch, so returning to a tab shows the
     * same instance.
     */
    public void initFragments() {
        fragmentList = new StackFragmentList();
        healthVideosFragment = new HealthVideosFragment();
        healthScienceFragment = new HealthScienceFragment();
        healthOrderFragment = new HealthOrderFragment();
    }


    public void initClickListeners() {
        // Closes the screen with a slide animation. When activation is present it also posts
        // NewGuestWealthActivity.FinishThis.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                if (Shared.loginUser.activation != null) {
                    EventBus.getDefault().post(new NewGuestWealthActivity.FinishThis());
                }

            }
        });
        this.alertsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // start guest alerts activity
                Intent intent = new Intent(NewGuestHealthActivity.this, GuestAlerts.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap on the tab already showing only re-highlights it. No push and no replace
                // happen, so repeated taps add no duplicates to fragmentList.
                if(tab!=1) {
                    fragmentList.push(healthVideosFragment);
                    getFragmentManager().beginTransaction().replace(R.id.layout_fragment, healthVideosFragment).commit();
                }
                tab = 1;
                arrangeTabs(tab);
            }
        });
        scienceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(tab!=2){
                fragmentList.push(healthScienceFragment);
                getFragmentManager().beginTransaction().replace(R.id.layout_fragment, healthScienceFragment).commit();
                }
                tab = 2;
                arrangeTabs(tab);
            }
        });
        orderLayout.setOnClickListener(orderClickListener);
        // Opens the webinar screen without changing tab or the highlighted bar.
        charityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(NewGuestHealthActivity.this, FeedingChildrenWebinarActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        earnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A guest with restoreIsHealth true is sent on to the wealth screen. Any other
                // guest, and any user with an activation value, simply closes this screen.
                if (Shared.loginUser.activation == null) {
                    if (SessionStore.restoreIsHealth(NewGuestHealthActivity.this) == true) {
                        Intent intent = new Intent(NewGuestHealthActivity.this, NewGuestWealthActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                    } else {
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                    }

                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                }


            }
        });
    }

    /**
     * Resets all four bar images to main_bar and then highlights one. A value outside 1 to 4
     * leaves every bar unselected.
     */
    public void arrangeTabs(int tab) {
        this.videoImage.setBackgroundResource(R.drawable.main_bar);
        this.orderImage.setBackgroundResource(R.drawable.main_bar);
        this.charityImage.setBackgroundResource(R.drawable.main_bar);
        this.scienceImage.setBackgroundResource(R.drawable.main_bar);
        switch (tab) {
            case 4:
                this.charityImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 3:
                this.orderImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 2:
                this.scienceImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 1:
                this.videoImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
        }
    }

    /**
     * A public field, attached to orderLayout in initClickListeners.
     */
    public View.OnClickListener orderClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // When the saved language equals the literal compared here, the order tab is blocked:
            // an alert is shown and tab, the fragment and the highlight stay as they were.
            if (!SessionStore.restoreSavedLanguage(NewGuestHealthActivity.this).equals("한국어")) {
                if(tab!=3){
                fragmentList.push(healthOrderFragment);
                getFragmentManager().beginTransaction().replace(R.id.layout_fragment, healthOrderFragment).commit();
                }
                tab = 3;
                arrangeTabs(tab);
            } else {

                NetUtils.showAlert(NewGuestHealthActivity.this, "경보",
                        "한국어에 액세스 할 수 없습니다");

            }

        }
    };
}
