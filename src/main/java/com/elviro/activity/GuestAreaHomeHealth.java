/*
 * Guest home menu screen: each button opens another activity or a browser page, and users whose
 * `Shared.loginUser.activation` is null also get a profile photo, a home link, an alerts badge and
 * push registration through GCMRegistrar. Registration runs right away up to API 22; from API 23
 * it waits until READ_PHONE_STATE is granted. The activity subscribes to the EventBus in onCreate
 * and unsubscribes in onDestroy. Bus events carry the registration id (saved and sent to LoginApi
 * off the main thread), a confirmation flag, a selected title, badge refreshes and language
 * changes that relabel the menu. onResume replaces this screen with GuestAreaHome once the stored
 * webinar-watched flag is set.
 */
package com.elviro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.LoginApi;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GuestAreaHomeHealth extends BaseGuestActivity {
    private RelativeLayout photoLayout;
    private CircleImageView profileImage;
    private RelativeLayout guestToHomeLayout;
    private SmartTextView guestMenuRightTitle;
    private RelativeLayout teamAlertsLayout;
    private TextView alertsNumberText;
    private AutoBgButton guestAlertsButton;
    private SmartTextView alertsText;
    private AutoBgButton guestProductVideosButton;
    private SmartTextView productVideosText;
    private AutoBgButton guestOrderProductButton;
    private SmartTextView orderProductText;
    private AutoBgButton guestProductResultsButton;
    private SmartTextView productResultsText;
    private AutoBgButton guestFeedingChildrenButton;
    private SmartTextView feedingChildrenText;
    private AutoBgButton opportunityButton;
    private SmartTextView opportunityText;
    private SmartTextView guestText;
    private AutoBgButton kyaniScienceButton;
    private SmartTextView kyaniScienceText;
    /**
     * Set only by the PostServerRequest handler and forwarded as the "title" extra when onResume
     * redirects; it stays null if no such event has arrived.
     */
    private String titleSelected;
    /**
     * Read once in onCreate from the "fromDeeplink" extra (lower-case l), default false, and later
     * handed to LoginApi.setDeviceID with the registration id.
     */
    private boolean fromDeepLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window's own background so only the inflated layout is drawn behind the
        // content.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_guest_area_home_health);

        // Registering before setDeviceID starts GCM registration lets this activity receive the
        // SetDeviceID and SetDeviceIDEvent posts that follow. The matching unregister in onDestroy
        // keeps the bus from holding the finished activity.
        EventBus.getDefault().register(this);

        fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);

        // A null activation marks the guest path: only guests trigger push registration here, and
        // the same test gates the guest-only header below.
        if (Shared.loginUser.activation == null) {
            setDeviceID();
        }

        photoLayout = (RelativeLayout) findViewById(R.id.layout_photo);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);

        guestToHomeLayout = (RelativeLayout) findViewById(R.id.layout_guest_to_home);
        guestMenuRightTitle = (SmartTextView) findViewById(R.id.text_guest_right_menu_title);
        teamAlertsLayout = (RelativeLayout) findViewById(R.id.layout_team_alerts);
        alertsNumberText = (TextView) findViewById(R.id.text_alerts_number);
        guestAlertsButton = (AutoBgButton) findViewById(R.id.button_guest_alerts);
        alertsText = (SmartTextView) findViewById(R.id.text_alerts);
        guestProductVideosButton = (AutoBgButton) findViewById(R.id.button_guest_product_videos);
        productVideosText = (SmartTextView) findViewById(R.id.text_product_videos);
        guestOrderProductButton = (AutoBgButton) findViewById(R.id.button_guest_order_product);
        orderProductText = (SmartTextView) findViewById(R.id.text_order_product);
        guestProductResultsButton = (AutoBgButton) findViewById(R.id.button_guest_product_results);
        productResultsText = (SmartTextView) findViewById(R.id.text_product_results);
        guestFeedingChildrenButton = (AutoBgButton) findViewById(R.id.button_guest_feeding_children);
        feedingChildrenText = (SmartTextView) findViewById(R.id.text_feeding_children);
        opportunityButton = (AutoBgButton) findViewById(R.id.button_opportunity);
        opportunityText = (SmartTextView) findViewById(R.id.text_opportunity);
        guestText = (SmartTextView) findViewById(R.id.text_guest);
        kyaniScienceButton = (AutoBgButton) findViewById(R.id.button_kyani_science);
        kyaniScienceText = (SmartTextView) findViewById(R.id.text_kyani_science);

        if (Shared.loginUser.activation == null) {
            photoLayout.setVisibility(View.VISIBLE);

            // With no photo_name the Picasso load is skipped and the image keeps whatever the
            // layout gives it.
            if (Shared.loginUser.photo_name != null) {
                Picasso.with(this).load(Shared.loginUser.photo_name).into(profileImage);
            }

            guestMenuRightTitle.setText(
                    LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this), "Home", "Home"));

            guestToHomeLayout.setOnClickListener(homeOnClickListener);

            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GuestAreaHomeHealth.this, ProfileActivityGuest.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

            // The badge is only loaded for guests, so for other users teamAlertsLayout keeps its
            // layout visibility until a NotifEvent arrives.
            loadBadgeCount();
        }

        // Listeners are attached for every user after all views are looked up; the alerts listener
        // itself checks activation again at click time.
        initClickListeners();

        // Ordering is hidden while the saved language is 한국어. The ChangeLanguageEvent handler
        // repeats this exact test, so both places must change together.
        if (SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this).equals("한국어")) {
            guestOrderProductButton.setVisibility(View.GONE);
            orderProductText.setVisibility(View.GONE);
        } else {
            guestOrderProductButton.setVisibility(View.VISIBLE);
            orderProductText.setVisibility(View.VISIBLE);
        }
    }

    public void setDeviceID() {
        // Up to API 22 READ_PHONE_STATE is granted at install, so registration proceeds at once.
        // On newer versions a missing grant triggers a request with code 1, and registration
        // resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            isRegisterNewRegId();
        } else {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        }, 1);
            } else {
                isRegisterNewRegId();
            }
        }
    }

    /**
     * Decides whether to force a fresh GCM registration. Example: stored version null → save
     * current and force; stored "1.0", current "1.1" → save "1.1" and force; stored equals current
     * → fall through to the saved-id flag. If the package lookup throws, isRegister stays false
     * and only the flag check applies.
     */
    public void isRegisterNewRegId() {
        // Register again when the app version changed since the last stored one
        boolean isRegister = false;

        try {
            String versionName = getBaseContext()
                    .getPackageManager().getPackageInfo(
                            getBaseContext().getPackageName(), 0).versionName;

            if (SessionStore.restoreIsVersionNameNew(getBaseContext()) == null) {
                SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
                isRegister = true;
            } else {
                if (!versionName.equals(SessionStore.restoreIsVersionNameNew(getBaseContext()))) {
                    SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
                    isRegister = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (isRegister) {
            // Clearing the saved-id flag before registering means success is recorded only when a
            // new SetDeviceIDEvent sets it back to true.
            SessionStore.isSaveDeviceIdGuest(GuestAreaHomeHealth.this, false);
            // The shared isFromMember value is set to false before each register call made from
            // this guest screen.
            com.elviro.Shared.isFromMember = false;
            GCMRegistrar.register(GuestAreaHomeHealth.this, "YOUR_GCM_SENDER_ID");
        } else {
            // With an unchanged version, registration is still retried on every creation until a
            // SetDeviceIDEvent has stored the flag as true.
            if (!SessionStore.restoreIsSaveDeviceIdGuest(GuestAreaHomeHealth.this)) {
                com.elviro.Shared.isFromMember = false;
                GCMRegistrar.register(GuestAreaHomeHealth.this, "YOUR_GCM_SENDER_ID");
            }
        }
    }

    @Override
    protected void onResume() {
        // The webinar check runs before super.onResume; super must still be called even after
        // finish(), or Android throws for a missing super call. The slide animations are the
        // reverse of the forward ones.
        if (SessionStore.restoreIsWebinarWatched(GuestAreaHomeHealth.this)) {
            finish();
            Intent intent = new Intent(GuestAreaHomeHealth.this, GuestAreaHome.class);
            intent.putExtra("title", titleSelected);
            intent.putExtra("fromHealth", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the only request made by setDeviceID. An empty grantResults, as when the
        // request is interrupted, falls to the alert just like a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRegisterNewRegId();
                } else {
                    NetUtils.showAlert(GuestAreaHomeHealth.this, "ALERT", "Please allow read phone state permission!");
                }

                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * onEventAsync makes EventBus deliver this on a background thread, so the LoginApi call stays
     * off the UI thread. The id is stored locally before it is sent.
     */
    public void onEventAsync(SetDeviceID event) {
        SessionStore.isSaveDeviceIDString(GuestAreaHomeHealth.this, event.registrationId);
        LoginApi.setDeviceID(true, GuestAreaHomeHealth.this, Shared.loginUser.sitename,
                event.registrationId, fromDeepLink);
    }

    /**
     * Runs on the main thread, so titleSelected is written from the same thread that reads it in
     * onResume.
     */
    public void onEventMainThread(PostServerRequest event) {
        titleSelected = event.title;
    }


    /**
     * Closes this screen with the backward slide. It is attached only on the guest path in
     * onCreate.
     */
    public View.OnClickListener homeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    };


    /**
     * Bus payload carrying the GCM registration id to onEventAsync.
     */
    public static class SetDeviceID {
        public String registrationId;

        public SetDeviceID(String registrationId) {
            this.registrationId = registrationId;
        }
    }


    /**
     * Data-free signal; its handler records that the guest device id was saved.
     */
    public static class SetDeviceIDEvent {
    }


    /**
     * Bus payload whose title is kept for the GuestAreaHome redirect.
     */
    public static class PostServerRequest {
        public String title;

        public PostServerRequest(String title) {
            this.title = title;
        }
    }


    public void onEventMainThread(SetDeviceIDEvent event) {
        // A true flag stops isRegisterNewRegId from re-registering on later launches until the app
        // version changes.
        SessionStore.isSaveDeviceIdGuest(GuestAreaHomeHealth.this, true);
    }


    /**
     * Must run after every button has been found in onCreate, since each listener is set on a
     * field assigned there.
     */
    public void initClickListeners() {
        guestFeedingChildrenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHomeHealth.this, FeedingChildrenWebinarActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // Product videos and product results both open ListVideos with reverse true and the title
        // "Videos"; only the rssurl from LinksUtil differs.
        guestProductVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHomeHealth.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getProductVideosGuest(GuestAreaHomeHealth.this));
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        opportunityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHomeHealth.this, PresentationsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHomeHealth.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getProductResultGuest(GuestAreaHomeHealth.this));
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestAlertsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users with an activation value get a localized refusal instead of GuestAlerts.
                // Example: saved "Français" picks "Alerte"; any language not listed keeps "Alert".
                if (Shared.loginUser.activation != null) {
                    String language = SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this);
                    String title = "Alert";

                    if (language.equals("Español")) {
                        title = "Alerta";
                    } else if (language.equals("한국어")) {
                        title = "경보";
                    } else if (language.equals("Français")) {
                        title = "Alerte";
                    }

                    NetUtils.showAlert(GuestAreaHomeHealth.this, title,
                            LanguageJsonExtractor.getMessage(
                                    SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this),
                                    "membersnotallowedtoview", "Members are not allowed to view this page."));
                } else {
                    Intent intent = new Intent(GuestAreaHomeHealth.this, GuestAlerts.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        guestOrderProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is checked again at click time, so a 한국어 setting shows an alert
                // here rather than opening the browser.
                if (SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this).equals("한국어")) {
                    NetUtils.showAlert(GuestAreaHomeHealth.this, "경보", "한국어에 액세스 할 수 없습니다");
                } else {
                    // The order page URL is built from the user's sitename and opened in an
                    // external browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(LinksUtil.getOrderProduct(Shared.loginUser.sitename,
                                    GuestAreaHomeHealth.this)));
                    startActivity(browserIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        kyaniScienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.kyaniscience.com"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * A stored count below 1, including zero or negative, hides the alerts row. Example: count 3
     * sets the launcher badge to 3 and the text to "3". A ShortcutBadger failure is only logged,
     * so the in-app number is still shown.
     */
    private void loadBadgeCount() {
        if (SessionStore.restoreIsGuestBadgeCount(GuestAreaHomeHealth.this) < 1) {
            teamAlertsLayout.setVisibility(View.GONE);
        } else {
            try {
                ShortcutBadger.applyCount(GuestAreaHomeHealth.this,
                        SessionStore.restoreIsGuestBadgeCount(GuestAreaHomeHealth.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            alertsNumberText.setText(SessionStore.restoreIsGuestBadgeCount(GuestAreaHomeHealth.this) + "");
            teamAlertsLayout.setVisibility(View.VISIBLE);
        }
    }

    public static class NotifEvent {
    }

    /**
     * Lets a bus event refresh the badge while the screen is open; this path has no activation
     * check, unlike onCreate.
     */
    public void onEventMainThread(NotifEvent event) {
        loadBadgeCount();
    }

    @Override
    public void onBackPressed() {
        // The reverse slide is set before super.onBackPressed runs.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ChangeLanguageEvent event) {
        // The saved language is read again on each call, so the view reflects whatever is stored
        // when the event arrives.
        if (SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this).equals("한국어")) {
            guestOrderProductButton.setVisibility(View.GONE);
            orderProductText.setVisibility(View.GONE);
        } else {
            guestOrderProductButton.setVisibility(View.VISIBLE);
            orderProductText.setVisibility(View.VISIBLE);
        }

        // Unlike onCreate, this sets the header title for every user, not only guests.
        guestMenuRightTitle.setText(
                LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHomeHealth.this), "Home", "Home"));
        productVideosText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "ProductVideos", "Product Videos"));
        alertsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "alerts", "Alerts"));
        productResultsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "ProductResults", "Product Results"));
        feedingChildrenText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "FeedHungryChildren", "Feeding Children"));
        orderProductText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "OrderProducts", "Order Product"));
        opportunityText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "Opportunity", "Opportunity"));
        guestText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "Guest", "Guest"));
        kyaniScienceText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                "KyaniScience", "Kyani Science"));
    }
}
