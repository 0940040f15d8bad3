/*
 * Runs a four-tab screen that swaps videos, leaders, podcasts and next-step fragments into one
 * container, with an int recording the open tab so a repeat tap does nothing. onCreate builds the
 * views and fragments, then shows or hides the profile, alerts and badge depending on whether
 * Shared.loginUser.activation is null. It may also prompt for location, whose country code later
 * drives the podcast call-center toggle. State moves through static Shared fields and SessionStore
 * preferences. EventBus events are registered in onCreate and unregistered in onDestroy, and they
 * drive badge refresh, device-id upload, webinar posting, phone calls, relabeling and closing.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.elviro.fragment.GuestNextStepFragment;
import com.elviro.fragment.GuestPodcastsFragment;
import com.elviro.fragment.GuestTeamLeadersFragment;
import com.elviro.fragment.StackFragmentList;
import com.elviro.fragment.WealthVideosFragment;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.GPSTracker;
import com.elviro.utils.LogUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Every screen this activity opens uses the slide_in_left/slide_out_left pair, and every way it
 * closes uses slide_out_right/slide_in_right.
 */
public class NewGuestWealthActivity extends BaseGuestActivity {

    private ImageView profileImage, videoImage, leadersImage, podcastsImage, nextStepImage;
    private RelativeLayout imageLayout, videoLayout, leadersLayout, podcastsLayout, nextStepLayout, alertsLayout, callsLayout, callsCenterLayout, productsLayout;
    /**
     * Current tab, 1 to 4 in the order videos, leaders, podcasts, next step. It starts at 1
     * because onCreate shows the videos fragment first. Click handlers compare against it so a tap
     * on the open tab does not push or replace again.
     */
    private int tab = 1;
    private AutoBgButton backButton;
    private SmartTextView videoText, leadersText, podcastsText, nextStepText, prodcutsText;
    private TextView messageCountText, callsText, callsCenterText;

    /**
     * Records each fragment as it is shown: onCreate pushes the first one and every tab change
     * pushes the new one, so a revisited tab appears once per visit, not once per tap.
     */
    private StackFragmentList fragmentList;
    /**
     * Created once in initFragments and reused, so switching back to a tab reattaches the same
     * instance instead of building a new one.
     */
    private GuestNextStepFragment guestNextStepFragment;
    private WealthVideosFragment wealthVideosFragment;
    private GuestPodcastsFragment wealthPodcastsFragment;
    private GuestTeamLeadersFragment wealthTeamLeadersFragment;

    private GPSTracker gps;
    /**
     * Read from the launching intent's fromDeeplink extra and passed unchanged to
     * LoginApi.setDeviceID when a registration id arrives.
     */
    private boolean fromDeepLink;
    /**
     * Title sent by the PostToWebinar handler, which reads this field rather than the event's own
     * title, so it has to be set before that event is posted.
     */
    private String titleSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_new_guest_wealth);

        EventBus.getDefault().register(this);

        fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);

        // Device registration runs only when activation is null, and it runs before initViews
        // because it touches no views.
        if (Shared.loginUser.activation == null) {
            setDeviceID();
        }

        initViews();
        initFragments();
        initClickListeners();

        // With a null activation the profile picture and alerts entry are shown and the badge is
        // loaded; otherwise both are hidden and the picture gets no click action.
        if (Shared.loginUser.activation == null) {
            imageLayout.setVisibility(View.VISIBLE);
            alertsLayout.setVisibility(View.VISIBLE);

            if (Shared.loginUser.photo_name != null) {
                Picasso.with(this).load(Shared.loginUser.photo_name).into(profileImage);
            }

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profileIntent = new Intent(NewGuestWealthActivity.this, ProfileActivityGuest.class);
                    startActivity(profileIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

            // Writes into messageCountText, so it has to come after initViews.
            loadBadgeCount();

        } else {
            alertsLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            profileImage.setOnClickListener(null);
        }

        // The first fragment replaces whatever a recreated screen restored into the container, and
        // is pushed so the stack matches tab 1.
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment, wealthVideosFragment).commit();
        fragmentList.push(wealthVideosFragment);
        arrangeTabs(tab);

        // The location prompt appears until asking is marked finished, and never under the Korean
        // language setting. Cancel marks asking finished; an outside touch dismisses the dialog
        // without saving anything, so the prompt returns on the next creation.
        if (!SessionStore.restoreIsFinishAskingForLocation(NewGuestWealthActivity.this) && !SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this).equals("한국어")) {
            final Dialog dialog = new Dialog(NewGuestWealthActivity.this, R.style.AlertBox);
            dialog.setContentView(R.layout.dialog_prompt);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            RelativeLayout allow = (RelativeLayout) dialog.findViewById(R.id.layout_allow);
            RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.layout_cancel);

            allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // Up to API 22 there are no runtime permissions, so location is read at once.
                    // Later versions check fine location and, if it is missing, request it with
                    // code 3; a grant in onRequestPermissionsResult then calls getLocation.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        getLocation();
                    } else {
                        if (NewGuestWealthActivity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            NewGuestWealthActivity.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                            return;
                        } else {
                            getLocation();
                        }
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SessionStore.isFinishAskingForLocation(NewGuestWealthActivity.this, true);

                }
            });
            dialog.show();
        }
        // Set before the post below because the background PostToWebinar handler sends
        // titleSelected, not the event's title.
        titleSelected = SessionStore.restoreIsPostWatchKeyTitle(this);

        // A watched webinar whose posting is not recorded as done is sent again on every creation
        // until SessionStore reports it done.
        if (SessionStore.restoreIsWebinarWatched(this) && !SessionStore.restoreIsPostingWebinarDone(this)) {
            EventBus.getDefault().post(new PostToWebinar(SessionStore.restoreIsPostWatchKeyTitle(this)));
        }
    }

    /**
     * Only looks views up; it must run before initClickListeners and any code that reads these
     * fields, or they stay null.
     */
    public void initViews() {
        callsLayout = (RelativeLayout) findViewById(R.id.layout_calls);
        callsText = (TextView) findViewById(R.id.text_calls);
        callsCenterLayout = (RelativeLayout) findViewById(R.id.layout_calls_center);
        callsCenterText = (TextView) findViewById(R.id.text_calls_center);

        profileImage = (ImageView) findViewById(R.id.image_profile);
        imageLayout = (RelativeLayout) findViewById(R.id.layout_image);
        alertsLayout = (RelativeLayout) findViewById(R.id.layout_alerts);
        messageCountText = (TextView) findViewById(R.id.text_message_count);
        backButton = (AutoBgButton) findViewById(R.id.button_back);

        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        videoImage = (ImageView) findViewById(R.id.image_video);
        videoText = (SmartTextView) findViewById(R.id.text_videos);

        leadersLayout = (RelativeLayout) findViewById(R.id.layout_leaders);
        leadersImage = (ImageView) findViewById(R.id.image_leaders);
        leadersText = (SmartTextView) findViewById(R.id.text_leaders);

        podcastsLayout = (RelativeLayout) findViewById(R.id.layout_podcasts);
        podcastsImage = (ImageView) findViewById(R.id.image_podcasts);
        podcastsText = (SmartTextView) findViewById(R.id.text_podcasts);

        nextStepLayout = (RelativeLayout) findViewById(R.id.layout_next_step);
        nextStepImage = (ImageView) findViewById(R.id.image_next_step);
        nextStepText = (SmartTextView) findViewById(R.id.text_next_step);

        productsLayout = (RelativeLayout) findViewById(R.id.layout_products);
        prodcutsText = (SmartTextView) findViewById(R.id.text_products);
    }

    /**
     * Makes a fresh stack and one instance per tab; wealthVideosFragment must exist before
     * onCreate commits it.
     */
    public void initFragments() {
        fragmentList = new StackFragmentList();

        guestNextStepFragment = new GuestNextStepFragment();
        wealthVideosFragment = new WealthVideosFragment();
        wealthPodcastsFragment = new GuestPodcastsFragment();
        wealthTeamLeadersFragment = new GuestTeamLeadersFragment();
    }

    /**
     * Highlights the bar under one tab by resetting all four to main_bar and then marking the
     * chosen one. Any index other than 3 also hides both calls toggles, since they belong only to
     * the podcasts tab; for 3 their visibility stays as the podcasts click set it. An index
     * outside 1 to 4 leaves every bar unselected.
     */
    public void arrangeTabs(int index) {
        if (index != 3) {
            callsCenterLayout.setVisibility(View.GONE);
            callsLayout.setVisibility(View.GONE);
        }

        videoImage.setBackgroundResource(R.drawable.main_bar);
        leadersImage.setBackgroundResource(R.drawable.main_bar);
        podcastsImage.setBackgroundResource(R.drawable.main_bar);
        nextStepImage.setBackgroundResource(R.drawable.main_bar);

        switch (index) {
            case 1:
                videoImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;

            case 2:
                leadersImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;

            case 3:
                podcastsImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;

            case 4:
                nextStepImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
        }
    }

    public void initClickListeners() {
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab click re-shows the alerts entry when activation is null, because the
                // podcasts tab may have hidden it in favour of the call-center toggle.
                if (Shared.loginUser.activation == null) {
                    alertsLayout.setVisibility(View.VISIBLE);
                }

                // Push and replace happen only on a change, which keeps one stack entry per visit;
                // the tab and highlight are updated either way.
                if (tab != 1) {
                    fragmentList.push(wealthVideosFragment);
                    getFragmentManager().beginTransaction().replace(R.id.layout_fragment, wealthVideosFragment).commit();
                }
                tab = 1;
                arrangeTabs(tab);
            }
        });

        leadersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Shared.loginUser.activation == null) {
                    alertsLayout.setVisibility(View.VISIBLE);

                    // Leaders, podcasts and next step stay locked behind the webinar when
                    // activation is null: the alert is shown and the tab does not change.
                    if (!SessionStore.restoreIsWebinarWatched(NewGuestWealthActivity.this)) {
                        finishWebinarFirstAlert();
                        return;
                    }
                }

                if (tab != 2) {
                    fragmentList.push(wealthTeamLeadersFragment);
                    getFragmentManager().beginTransaction().replace(R.id.layout_fragment, wealthTeamLeadersFragment).commit();
                }
                tab = 2;
                arrangeTabs(tab);
            }
        });

        podcastsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both toggles are hidden first so no earlier state survives into the branches
                // below. Only the English setting opens this tab; any other language gets the
                // English-only alert and the current tab stays.
                callsCenterLayout.setVisibility(View.GONE);
                callsLayout.setVisibility(View.GONE);

                if (SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this).equals("English")) {
                    // Starts from the guest feed; the AU and NZ branches below switch to the
                    // Australia feed.
                    Shared.sharedPodcast = "http://www.podcasts.example/category/guestpodcast/feed/";

                    if (Shared.loginUser.activation == null) {
                        if (!SessionStore.restoreIsWebinarWatched(NewGuestWealthActivity.this)) {
                            finishWebinarFirstAlert();
                            return;
                        } else {
                            // Shared.iso is set by getLocation. An empty value, like any country
                            // other than AU or NZ, keeps the alerts entry and hides the toggle.
                            // For AU or NZ the toggle replaces the alerts entry, and its label
                            // starts at USA Calls while the Australia feed is active.
                            if (!Shared.iso.isEmpty()) {
                                if (Shared.iso.equalsIgnoreCase("AU") || Shared.iso.equalsIgnoreCase("NZ")) {
                                    alertsLayout.setVisibility(View.GONE);
                                    callsCenterLayout.setVisibility(View.VISIBLE);
                                    Shared.sharedPodcast = "http://www.podcasts.example/category/distributorpodcast-australia/feed/";
                                    callsCenterText.setText("USA Calls");
                                } else {
                                    alertsLayout.setVisibility(View.VISIBLE);
                                    callsCenterLayout.setVisibility(View.GONE);
                                }
                            } else {
                                alertsLayout.setVisibility(View.VISIBLE);
                                callsCenterLayout.setVisibility(View.GONE);
                            }
                            // Attached on every pass, even while the toggle is hidden, so it
                            // already works if HideCenterLayout later shows it.
                            callsCenterLayout.setOnClickListener(onClickCallCenterLayout);
                        }
                    } else {
                        // With a non-null activation the country comes from loginUser.countrycode
                        // instead of the location, and the separate callsLayout toggle is used.
                        if (Shared.loginUser.countrycode.equalsIgnoreCase("AU") || Shared.loginUser.countrycode.equalsIgnoreCase("NZ")) {
                            callsLayout.setVisibility(View.VISIBLE);
                            Shared.sharedPodcast = "http://www.podcasts.example/category/distributorpodcast-australia/feed/";
                            callsText.setText("USA Calls");
                        } else {
                            callsLayout.setVisibility(View.GONE);
                        }

                        // The label names the feed a tap switches to. Showing USA Calls means the
                        // Australia feed is loaded, so a tap loads the guest feed and relabels to
                        // AU Calls, and the next tap reverses that. RefreshFeed tells the podcasts
                        // fragment to reload from Shared.sharedPodcast.
                        callsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callsText.getText().toString().equals("USA Calls")) {
                                    Shared.sharedPodcast = "http://www.podcasts.example/category/guestpodcast/feed/";
                                    callsText.setText("AU Calls");
                                } else {
                                    Shared.sharedPodcast = "http://www.podcasts.example/category/distributorpodcast-australia/feed/";
                                    callsText.setText("USA Calls");
                                }
                                EventBus.getDefault().post(new GuestPodcastsFragment.RefreshFeed());
                            }
                        });
                    }

                    // Reached only under English; arrangeTabs(3) keeps the toggle states just set
                    // because index 3 skips hiding them.
                    if (tab != 3) {
                        fragmentList.push(wealthPodcastsFragment);
                        getFragmentManager().beginTransaction().replace(R.id.layout_fragment, wealthPodcastsFragment).commit();
                    }
                    tab = 3;
                    arrangeTabs(tab);
                } else {
                    // Maps the saved language name to a dialog title, and any unlisted language,
                    // English included, gets Alert. The message is looked up by key, with an
                    // English fallback.
                    String alertText = SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this);

                    if (alertText.equals("Español")) {
                        alertText = "Alerta";
                    } else if (alertText.equals("한국어")) {
                        alertText = "경보";
                    } else if (alertText.equals("Français")) {
                        alertText = "Alerte";
                    } else {
                        alertText = "Alert";
                    }
                    NetUtils.showAlert(NewGuestWealthActivity.this, alertText, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this), "accessonlytoenglish", "Accessible only to English language."));
                }
            }
        });

        nextStepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Shared.loginUser.activation == null) {
                    alertsLayout.setVisibility(View.VISIBLE);

                    if (!SessionStore.restoreIsWebinarWatched(NewGuestWealthActivity.this)) {
                        finishWebinarFirstAlert();
                        return;
                    }
                }

                if (tab != 4) {
                    fragmentList.push(guestNextStepFragment);
                    getFragmentManager().beginTransaction().replace(R.id.layout_fragment, guestNextStepFragment).commit();
                }
                tab = 4;
                arrangeTabs(tab);
            }
        });

        productsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null activation and the health flag set, this screen simply finishes;
                // without the flag a NewGuestHealthActivity is started. A non-null activation
                // always starts a new one.
                if (Shared.loginUser.activation == null) {
                    alertsLayout.setVisibility(View.VISIBLE);

                    if (SessionStore.restoreIsHealth(NewGuestWealthActivity.this)) {
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                    } else {
                        Intent productsIntent = new Intent(NewGuestWealthActivity.this, NewGuestHealthActivity.class);
                        startActivity(productsIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                } else {
                    Intent productsIntent = new Intent(NewGuestWealthActivity.this, NewGuestHealthActivity.class);
                    startActivity(productsIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        alertsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent alertsIntent = new Intent(NewGuestWealthActivity.this, GuestAlerts.class);
                startActivity(alertsIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Shows the localized must-watch-webinar alert that blocks the locked tabs. It uses the same
     * title mapping as the English-only alert, and the message falls back to English when the key
     * is missing.
     */
    public void finishWebinarFirstAlert() {
        String alertText = SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this);

        if (alertText.equals("Español")) {
            alertText = "Alerta";
        } else if (alertText.equals("한국어")) {
            alertText = "경보";
        } else if (alertText.equals("Français")) {
            alertText = "Alerte";
        } else {
            alertText = "Alert";
        }
        NetUtils.showAlert(NewGuestWealthActivity.this, alertText, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this), "FinishWatchingWebinarFirst", "Finish Watching Webinar First"));
    }

    /**
     * Keeps the alerts whose repID equals the logged-in sitename, then reverses their order; an
     * empty input gives an empty list.
     */
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> list) {
        ArrayList<Alert> mTempRecords = new ArrayList<Alert>();
        int totalRecords = list.size();
        for (int i = 0; i < totalRecords; i++) {
            if (list.get(i).repID.equals(Shared.loginUser.sitename)) {
                mTempRecords.add(list.get(i));
            }
        }
        Collections.reverse(mTempRecords);
        return mTempRecords;
    }

    /**
     * The filtered list only decides whether to reset: a missing cache, or no matching alert,
     * stores a badge count of 0. Otherwise the saved count is used as it is, so a stored 3 with
     * two matching alerts still shows 3. A count below 1 just shows 0. Higher counts set the
     * launcher badge, only printing any failure, and the text shows the number.
     */
    private void loadBadgeCount() {
        AlertData alertData = CacheDB.restoreGuestAlerts(NewGuestWealthActivity.this);
        ArrayList<Alert> alerts;
        if (alertData != null) {
            alerts = new ArrayList<Alert>();
            alerts.clear();
            alerts.addAll(filterAlerts(alertData.data));
            if (alerts.size() == 0) {
                SessionStore.saveIsGuestBadgeCount(this, 0);
            }
        } else {
            SessionStore.saveIsGuestBadgeCount(this, 0);
        }
        if (SessionStore.restoreIsGuestBadgeCount(this) < 1) {
            messageCountText.setText("0");
        } else {
            try {
                ShortcutBadger.applyCount(NewGuestWealthActivity.this, SessionStore.restoreIsGuestBadgeCount(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageCountText.setText("" + SessionStore.restoreIsGuestBadgeCount(this));
        }
    }

    /**
     * When a fix is available, its coordinates and derived country code go into Shared, the code
     * is persisted, asking is marked finished, and ReloadOverView asks the videos fragment to
     * reload. Otherwise the location settings screen opens with request code 1, which
     * onActivityResult handles.
     */
    public void getLocation() {
        gps = new GPSTracker(NewGuestWealthActivity.this);

        // Check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude, longitude;

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Shared.iso = gps.getCountryISO(NewGuestWealthActivity.this, latitude, longitude);
            Shared.latitude = latitude;
            Shared.longitude = longitude;
            SessionStore.isSaveISO(NewGuestWealthActivity.this, Shared.iso);
            SessionStore.isFinishAskingForLocation(NewGuestWealthActivity.this, true);

            EventBus.getDefault().post(new WealthVideosFragment.ReloadOverView());

        } else {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the location settings screen opened by getLocation. If asking has not
        // finished and location is now on, it is read. If it is still off, settings are not
        // reopened; the prompt returns on the next creation.
        if (requestCode == 1) {
            if (!SessionStore.restoreIsFinishAskingForLocation(this) && new GPSTracker(this).canGetLocation()) {
                try {
                    getLocation();
                } catch (Exception ex) {
                    LogUtil.e("Error", ex);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        SessionStore.restoreIsWebinarWatched(this);
        super.onResume();
    }

    /**
     * Closes with the same backward slide the back button uses.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Toggles the call-center feed the same way the callsLayout listener does, and it is kept in a
     * field so both the podcasts click and HideCenterLayout can attach it.
     */
    public View.OnClickListener onClickCallCenterLayout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callsCenterText.getText().toString().equals("USA Calls")) {
                Shared.sharedPodcast = "http://www.podcasts.example/category/guestpodcast/feed/";
                callsCenterText.setText("AU Calls");
            } else {
                Shared.sharedPodcast = "http://www.podcasts.example/category/distributorpodcast-australia/feed/";
                callsCenterText.setText("USA Calls");
            }
            EventBus.getDefault().post(new GuestPodcastsFragment.RefreshFeed());
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setDeviceID() {
        isRegisterNewRegId();
    }

    /**
     * Registers for push when the stored version name is missing or differs from the installed
     * one, clearing the saved-device flag first, so after an update it re-registers even if a
     * device id was saved. With an unchanged version it registers only while that flag is false.
     * If the package lookup fails, isValid stays false and only the flag decides.
     */
    public void isRegisterNewRegId() {
        boolean isValid = false;
        try {
            String appVer = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;

            if (SessionStore.restoreIsVersionNameNew(getBaseContext()) == null) {
                isValid = true;
                SessionStore.saveIsVersionNameNew(getBaseContext(), appVer);
            } else {
                if (appVer.equals(SessionStore.restoreIsVersionNameNew(getBaseContext())) == false) {
                    isValid = true;
                    SessionStore.saveIsVersionNameNew(getBaseContext(), appVer);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (isValid) {
            SessionStore.isSaveDeviceIdGuest(this, false);
            Shared.isFromMember = false;
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            if (SessionStore.restoreIsSaveDeviceIdGuest(this) == false) {
                Shared.isFromMember = false;
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }
        }
    }

    /**
     * Code 3 answers the location request from the prompt and code 2 the call permission from
     * CallEvent; code 1 re-runs registration on a grant. Each denial only shows an alert, so the
     * action has to be started again. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRegisterNewRegId();
                } else {
                    NetUtils.showAlert(NewGuestWealthActivity.this, "ALERT", "Please allow read phone state permission!");

                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Shared.loginUser.cellphone)));
                } else {
                    NetUtils.showAlert(NewGuestWealthActivity.this, "ALERT", "Please allow read contacts permission!");

                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    NetUtils.showAlert(NewGuestWealthActivity.this, "ALERT", "Please allow access fine location permission!");

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Relabels the five tab captions from the saved language, and each key falls back to its
     * English caption.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        videoText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "VIDEOS", "VIDEOS"));
        leadersText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "LEADERS", "LEADERS"));
        podcastsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "PODCASTS", "PODCASTS"));
        nextStepText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "NEXT STEP", "NEXT STEP"));
        prodcutsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "PRODUCTS", "PRODUCTS"));
    }

    /**
     * Marker events with no data; posting one runs the matching onEventMainThread handler below
     * while this activity is registered.
     */
    public static class FinishThis {

    }

    public static class NotifEvent {

    }

    public static class HideCenterLayout {

    }

    /**
     * Carries a push registration id to the onEventAsync handler, which runs on a background
     * thread.
     */
    public static class SetDeviceID {

        public String registrationId;

        public SetDeviceID(String registrationId) {
            this.registrationId = registrationId;
        }
    }

    public static class SetDeviceIDEvent {

    }

    public static class PostServerRequest {
        public String title;

        public PostServerRequest(String title) {
            this.title = title;
        }
    }

    /**
     * Unlike the other events it is not static, so it can only be created with an enclosing
     * activity instance, as this class does.
     */
    public class PostToWebinar {
        public String title;

        public PostToWebinar(String title) {
            this.title = title;
        }
    }

    public static class CallEvent {

    }

    /**
     * Runs on a background thread: it saves the id, then sends it with the sitename and
     * fromDeepLink through LoginApi.setDeviceID.
     */
    public void onEventAsync(SetDeviceID event) {
        SessionStore.isSaveDeviceIDString(NewGuestWealthActivity.this, event.registrationId);
        LoginApi.setDeviceID(true, NewGuestWealthActivity.this, Shared.loginUser.sitename, event.registrationId, fromDeepLink);
    }

    /**
     * Marks the device id as saved, and isRegisterNewRegId checks that flag to skip registration
     * while the version is unchanged.
     */
    public void onEventMainThread(SetDeviceIDEvent event) {
        SessionStore.isSaveDeviceIdGuest(NewGuestWealthActivity.this, true);
    }

    /**
     * Re-reads the cached alerts and the saved count so the badge and text show the current
     * number.
     */
    public void onEventMainThread(NotifEvent event) {
        loadBadgeCount();
    }

    /**
     * Repeats the podcast tab's AU or NZ decision from Shared.iso when activation is null and the
     * language is English. AU or NZ shows the call-center toggle on the Australia feed and hides
     * alerts; anything else reverses that. A non-null activation leaves every view unchanged.
     */
    public void onEventMainThread(HideCenterLayout event) {
        if (Shared.loginUser.activation == null) {
            if (SessionStore.restoreSavedLanguage(NewGuestWealthActivity.this).equals("English")) {
                if (Shared.iso.equalsIgnoreCase("AU") || Shared.iso.equalsIgnoreCase("NZ")) {
                    alertsLayout.setVisibility(View.GONE);
                    callsCenterLayout.setVisibility(View.VISIBLE);
                    Shared.sharedPodcast = "http://www.podcasts.example/category/distributorpodcast-australia/feed/";
                    callsCenterText.setText("USA Calls");
                    callsCenterLayout.setOnClickListener(onClickCallCenterLayout);
                } else {
                    callsCenterLayout.setVisibility(View.GONE);
                    alertsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                callsCenterLayout.setVisibility(View.GONE);
                alertsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the event title, then posts PostToWebinar so the background handler sends it.
     */
    public void onEventMainThread(PostServerRequest event) {
        titleSelected = event.title;
        EventBus.getDefault().post(new PostToWebinar(SessionStore.restoreIsPostWatchKeyTitle(NewGuestWealthActivity.this)));
    }

    /**
     * Runs on a background thread and sends titleSelected through LoginApi.
     */
    public void onEventAsync(PostToWebinar event) {
        LoginApi.postGuestWatchWebinarAPI(NewGuestWealthActivity.this, titleSelected);
    }

    /**
     * Before API 23 it dials loginUser.cellphone directly. Later versions need CALL_PHONE, which
     * is requested with code 2 when missing, and on a grant onRequestPermissionsResult places the
     * call.
     */
    public void onEventMainThread(CallEvent event) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Shared.loginUser.cellphone)));
        } else {
            if (NewGuestWealthActivity.this.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                NewGuestWealthActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
                return;
            } else
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Shared.loginUser.cellphone)));
        }
    }

    /**
     * Lets other code close this screen with the same backward slide as the back button.
     */
    public void onEventMainThread(FinishThis event) {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }
}
