/*
 * Runs the member area home screen: it binds the header and bottom-bar views, shows the "more"
 * fragment, and wires each bar item to open another screen or a web page. State is shared across
 * methods through fields (the current tab and a pending contact from an add-contact event) and
 * through the static Shared.loginUser, which onResume reloads from SessionStore and the click
 * handlers read. EventBus events drive the rest: a push registration id is posted to the server
 * off the main thread, a confirmed registration sets stored flags, logout clears the session,
 * language changes relabel the bar, and notifications refresh the alert count. initViews must run
 * before initClickListeners and loadBadgeCount, and initFragments before the first push, because
 * each reads fields the earlier call sets.
 */
package com.elviro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.elviro.api.AppInstallAPI;
import com.elviro.api.LoginApi;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.LaunchFragment;
import com.elviro.fragment.MemberMoreFragment;
import com.elviro.fragment.StackFragmentList;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.Contact;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NewMemberAreaActivity extends BaseActivity {
    private LaunchFragment launchFragment;
    private MemberMoreFragment memberMoreFragment;

    private StackFragmentList fragmentList;
    private RelativeLayout alertsLayout, launchLayout, socialLayout, eventsLayout, moreLayout,
            prospectorLayout;

    private ImageView profileImage, launchImage, moreImage;
    private SmartTextView launchText, prospectorText, socialText, eventsText, moreText;

    private TextView messageCountText;

    private AutoBgButton guestButton;

    /**
     * Contact taken from the latest TriggerActiveContact event; goToProspector hands it to the
     * prospector screen only while fromAddNew is true.
     */
    private Contact selectedContact = new Contact();
    private boolean selectedIsCustomer;

    /**
     * Selected bar item, as read by arrangeTabs: 1 highlights "more" and 0 highlights launch. It
     * starts at 1 because onCreate shows memberMoreFragment first.
     */
    private int tab = 1;
    /**
     * Set by a TriggerActiveContact event and cleared at the end of every goToProspector call, so
     * the stored contact rides along on at most one prospector launch.
     */
    private boolean fromAddNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_new_member_area);
        EventBus.getDefault().register(this);
        // The post comes after register on the line above, so this activity's own
        // onEventAsync(StepDone) handler receives it and reports the step on a background thread.
        // Posting before registering would leave no subscriber here.
        if (getIntent().getBooleanExtra("stepDone", false))
            EventBus.getDefault().post(new StepDone());
        // Runs before the views are bound; it touches only SessionStore and GCM, not any view
        // field.
        setDeviceID();
        initViews();
        initFragments();
        initClickListeners();
        loadBadgeCount();
        // The fragment replaces whatever a recreated screen restored into the container, and the
        // push keeps fragmentList matching what is shown.
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment, memberMoreFragment)
                .commit(); //add first launching of the member area
        fragmentList.push(memberMoreFragment);
        arrangeTabs(tab);
        // Clicks the prospector item in code so the same READ_CONTACTS check runs as for a user
        // tap.
        if (getIntent().getBooleanExtra("goToNewProspector", false))
            prospectorLayout.performClick();
    }

    @Override
    protected void onResume() {
        // Re-read from SessionStore each time the screen comes to the foreground, so session
        // changes saved while another screen was on top are seen here and by the click handlers.
        Shared.loginUser = SessionStore.restoreFusionUser(NewMemberAreaActivity.this);

        //save repID to shared preference
        if (Shared.loginUser.repId != null) {
            SessionStore.isSaveRepId(NewMemberAreaActivity.this, Shared.loginUser.repId);
        }

        //load profile
        if (Shared.loginUser.photo_name != null) {
            // photo_name is handed to Picasso as the image location; when it is null, the image
            // view keeps whatever it last showed.
            Picasso.with(NewMemberAreaActivity.this).load(Shared.loginUser.photo_name)
                    .into(profileImage);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Resets both bar images to the plain background, then highlights the one chosen. For example,
     * tab 0 leaves moreImage plain and marks launchImage; a value other than 0 or 1 leaves both
     * plain.
     */
    public void arrangeTabs(int tab) {
        moreImage.setBackgroundResource(R.drawable.main_bar);
        launchImage.setBackgroundResource(R.drawable.main_bar);

        switch (tab) {
            case 1:
                moreImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 0:
                launchImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
        }
    }

    public void initViews() {
        profileImage = (ImageView) findViewById(R.id.image_profile);
        alertsLayout = (RelativeLayout) findViewById(R.id.layout_alerts);
        messageCountText = (TextView) findViewById(R.id.text_message_count);

        guestButton = (AutoBgButton) findViewById(R.id.button_guest);

        //tab
        launchImage = (ImageView) findViewById(R.id.image_launch);
        launchLayout = (RelativeLayout) findViewById(R.id.layout_launch);
        launchText = (SmartTextView) findViewById(R.id.text_launch);

        prospectorLayout = (RelativeLayout) findViewById(R.id.layout_prospector);
        prospectorText = (SmartTextView) findViewById(R.id.text_prospector);
        socialLayout = (RelativeLayout) findViewById(R.id.layout_social);
        socialText = (SmartTextView) findViewById(R.id.text_social);
        eventsLayout = (RelativeLayout) findViewById(R.id.layout_events);
        eventsText = (SmartTextView) findViewById(R.id.text_events);
        moreLayout = (RelativeLayout) findViewById(R.id.layout_more);
        moreImage = (ImageView) findViewById(R.id.image_more);
        moreText = (SmartTextView) findViewById(R.id.text_more);
    }

    public void initFragments() {
        fragmentList = new StackFragmentList();
        memberMoreFragment = new MemberMoreFragment();
        launchFragment = new LaunchFragment();
    }

    public void initClickListeners() {
        launchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch item opens a separate activity rather than swapping fragments, so tab
                // and the fragment list stay unchanged.
                Intent intent = new Intent(NewMemberAreaActivity.this,
                        MemberAreaPresenter.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing and pushing only when another tab is showing keeps the same fragment
                // from being stacked twice and skips a redundant transaction.
                if (tab != 1) {
                    fragmentList.push(memberMoreFragment);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.layout_fragment, memberMoreFragment)
                            .commit();
                }

                tab = 1;
                arrangeTabs(tab);
            }
        });
        prospectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 22 and below, permissions are granted at install time, so no runtime
                // check is needed. From API 23, the request uses code 1, and the answer arrives in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    goToProspector();
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    } else {
                        goToProspector();
                    }
                }
            }
        });
        socialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinksUtil builds the social page address from the user's activation value and
                // repId; the page opens in whatever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(LinksUtil.getKyaniSocial(Shared.loginUser.activation,
                                Shared.loginUser.repId)));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to "US" so the cntry query parameter always has a value when the
                // profile carries no country code.
                String countryCode = Shared.loginUser.countrycode != null ? Shared.loginUser.countrycode : "US";
                Intent eventsIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.events.example/members/events_tfwebsite.php?cntry=" + countryCode));
                startActivity(eventsIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        alertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMemberAreaActivity.this,
                        MemberAreaTeamNewsTeamAlerts.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMemberAreaActivity.this, ProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMemberAreaActivity.this,
                        NewGuestWealthActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Passes the pending contact through static fields on MemberAreaProspector plus a triggerEvent
     * extra, and passes them only when an add-contact event asked for it. Otherwise the screen
     * opens plain.
     */
    public void goToProspector() {
        Intent intent = new Intent(NewMemberAreaActivity.this, MemberAreaProspector.class);
        if (fromAddNew) {
            intent.putExtra("triggerEvent", true);
            MemberAreaProspector.fromAddContact = selectedContact;
            MemberAreaProspector.fromAddIsCustomer = selectedIsCustomer;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        // Cleared after the launch, so a later plain tap on the prospector item does not resend
        // the old contact.
        fromAddNew = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 comes from the prospector tap and leads to goToProspector once granted. Code 2
        // retries push registration. Any other code is passed to the base class.
        switch (requestCode) {
            case 1:
                // Android returns empty result arrays when the permission dialog is interrupted,
                // so the length check treats that case as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToProspector();
                } else {
                    NetUtils.showAlert(this, "ALERT", "Please allow read contacts permission!");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRegisterNewRegId();
                } else {
                    NetUtils.showAlert(this, "ALERT", "Please allow read phone state permission!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Kept as the entry point onCreate calls; all the work is in isRegisterNewRegId.
     */
    public void setDeviceID() {
        isRegisterNewRegId();
    }

    /* SET DEVICE ID METHODS */
    public void isRegisterNewRegId() { //compare to last version
        boolean isVersionNameNew = false;
        try {
            String versionName = getBaseContext().getPackageManager().getPackageInfo(
                    getBaseContext().getPackageName(), 0).versionName;
            if (SessionStore.restoreIsVersionNameNew(getBaseContext()) == null) {
                SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
                isVersionNameNew = true;
            } else {
                if (versionName.equals(
                        SessionStore.restoreIsVersionNameNew(getBaseContext()))) {
                    isVersionNameNew = false;
                } else {
                    SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
                    isVersionNameNew = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (isVersionNameNew) {
            SessionStore.isSaveDeviceId(NewMemberAreaActivity.this, false);
            // Shared.isFromMember is set true immediately before each register call on both
            // branches.
            Shared.isFromMember = true;
            GCMRegistrar.register(NewMemberAreaActivity.this, "YOUR_GCM_SENDER_ID");
        } else {
            if (!SessionStore.restoreIsSaveDeviceId(NewMemberAreaActivity.this)) {
                Shared.isFromMember = true;
                GCMRegistrar.register(NewMemberAreaActivity.this, "YOUR_GCM_SENDER_ID");
            }
        }
    }

    /**
     * Keeps the cached alerts whose repID equals the logged-in user's repId, then reverses their
     * order. Example: [A(r1), B(r2), C(r1)] for user r1 gives [C, A].
     */
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> alertArrayList) {
        ArrayList<Alert> data = new ArrayList<>();
        for (int i = 0, l = alertArrayList.size(); i < l; i++) {
            if (alertArrayList.get(i).repID.equals(Shared.loginUser.repId)) {
                data.add(alertArrayList.get(i));
            }
        }
        Collections.reverse(data);
        return data;
    }

    /**
     * Resets the stored badge count to 0 when nothing is cached or no cached alert belongs to this
     * user. Otherwise the stored count is kept as is; the filtered list serves only as an
     * emptiness test. For example, a stored 3 with two matching alerts still shows "3". The
     * launcher badge is applied only for counts of 1 or more.
     */
    private void loadBadgeCount() {
        AlertData alertData = CacheDB.restoreAllAlerts(NewMemberAreaActivity.this);
        ArrayList<Alert> alertArrayList = new ArrayList<>();
        if (alertData != null) {
            alertArrayList.addAll(filterAlerts(alertData.data));
            if (alertArrayList.size() == 0)
                SessionStore.saveIsBadgeCount(NewMemberAreaActivity.this, 0);
        } else {
            SessionStore.saveIsBadgeCount(NewMemberAreaActivity.this, 0);
        }
        if (SessionStore.restoreIsBadgeCount(NewMemberAreaActivity.this) < 1) {
            messageCountText.setText("0");
        } else {
            // Exceptions from the launcher badge call are logged and swallowed, so the in-app
            // count text is still set below.
            try {
                ShortcutBadger.applyCount(NewMemberAreaActivity.this, SessionStore
                        .restoreIsBadgeCount(NewMemberAreaActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageCountText.setText("" + SessionStore
                    .restoreIsBadgeCount(NewMemberAreaActivity.this));
        }
    }

    /* ON EVENT BUS */
    public void onEventAsync(SetDeviceID event) {
        //POST DEVICE ID REST API
        LoginApi.setDeviceID(false, NewMemberAreaActivity.this, Shared.loginUser.repId,
                event.registrationId, false);
    }

    /**
     * Marks both the member and guest device ids as saved, so isRegisterNewRegId skips
     * registration until the app version changes.
     */
    public void onEventMainThread(SetDeviceIDEvent event) {
        SessionStore.isSaveDeviceId(NewMemberAreaActivity.this, true);
        SessionStore.isSaveDeviceIdGuest(NewMemberAreaActivity.this, true);
    }

    /**
     * Removes the launcher badge and clears the session before opening the login screen; finish
     * then drops this screen so Back cannot return to it.
     */
    public void onEventMainThread(LogoutEvent event) {
        ShortcutBadger.removeCount(NewMemberAreaActivity.this);
        SessionStore.clearSession(NewMemberAreaActivity.this);
        Intent intent = new Intent(NewMemberAreaActivity.this, MemberAreaLogin.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        finish();
    }

    /**
     * Relabels the five bar items from the language read again from SessionStore rather than from
     * the event, each looked up by two string keys.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        launchText.setText(LanguageJsonExtractor
                .getMessage(SessionStore.restoreSavedLanguage(this), "Presenter", "PRESENTER"));
        prospectorText.setText(LanguageJsonExtractor
                .getMessage(SessionStore.restoreSavedLanguage(this), "Prospector", "PROSPECTOR"));
        socialText.setText(LanguageJsonExtractor
                .getMessage(SessionStore.restoreSavedLanguage(this), "Social", "SOCIAL"));
        eventsText.setText(LanguageJsonExtractor
                .getMessage(SessionStore.restoreSavedLanguage(this), "Events", "EVENTS"));
        moreText.setText(LanguageJsonExtractor
                .getMessage(SessionStore.restoreSavedLanguage(this), "MORE", "MORE"));
    }

    /**
     * Recomputes the alert count text and launcher badge from the alert cache and the stored
     * count.
     */
    public void onEventMainThread(NotifEvent event) {
        loadBadgeCount();
    }

    /**
     * Stores the contact and its customer flag, then opens the prospector at once; goToProspector
     * consumes and clears the pending state.
     */
    public void onEventMainThread(TriggerActiveContact triggerActiveContact) {
        fromAddNew = true;
        selectedContact = triggerActiveContact.contact;
        selectedIsCustomer = triggerActiveContact.isCustomer;
        goToProspector();
    }

    /**
     * Runs on a background thread, since EventBus delivers onEventAsync off the main thread.
     */
    public void onEventAsync(StepDone event) { //marks step 8 as finished
        AppInstallAPI.postFinishSteps(this, "8");
    }

    /* MODELS */
    public class StepDone {
    }

    /**
     * Event payload carrying a contact and whether it is a customer;
     * onEventMainThread(TriggerActiveContact) copies both into this activity's fields.
     */
    public static class TriggerActiveContact {
        public Contact contact;
        public boolean isCustomer;

        public TriggerActiveContact(Contact contact, boolean isCustomer) {
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * Marker event with no data; its type alone routes it to the logout handler.
     */
    public static class LogoutEvent {
    }

    /**
     * Marker event with no data; its type alone routes it to the handler that saves the device-id
     * flags.
     */
    public static class SetDeviceIDEvent {
    }

    /**
     * Marker event with no data; its type alone routes it to the handler that reloads the badge
     * count.
     */
    public static class NotifEvent {
    }

    /**
     * Carries a GCM registration id to onEventAsync(SetDeviceID), which sends it to the server
     * along with the user's repId.
     */
    public static class SetDeviceID {
        public String registrationId;

        public SetDeviceID(String registrationId) {
            this.registrationId = registrationId;
        }
    }
}
