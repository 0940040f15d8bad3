/*
 * Runs the member home screen: it binds the menu buttons and labels, sends each tap to another
 * screen or a browser link, and shows a team-alert badge count. On create it registers with
 * EventBus. It may show a language picker, saves a rep id when none is stored, and starts push
 * registration behind the phone-state permission. Results arrive later as events: a registration
 * id is sent to the server off the main thread, then device-id flags are saved on the main thread.
 * The same event channel drives logout, badge refresh and relabelling after a language change. The
 * prospector button is gated on both contacts permissions, and the permission callback reopens
 * that screen once the user answers.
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
import com.elviro.fragment.LanguageDialogFragment;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shared state read by the click handlers, chiefly Shared.loginUser, is reloaded in onResume, so
 * it is current before any button can be tapped.
 */
public class MemberAreaHome extends BaseActivity {
    private AutoBgButton memberGettingStarted;
    private AutoBgButton memberTeamUpdates;
    private AutoBgButton memberPresenter;
    private AutoBgButton memberTeamNews;
    private AutoBgButton memberTraining;
    private AutoBgButton memberEvents;
    private AutoBgButton memberKyaniSocial;
    private AutoBgButton memberKyaniNet;
    private AutoBgButton memberSignUpReps;
    private AutoBgButton memberTakePledge;
    private AutoBgButton memberProspector;
    private AutoBgButton memberTeamGear;
    private CircleImageView photoImage;
    private RelativeLayout photoLayout;
    private RelativeLayout goToGuestLayout;

    private RelativeLayout teamNewsLayout;
    private TextView numberText;

    private SmartTextView gettingStartedText;
    private SmartTextView memberText;
    private SmartTextView guestText;
    private SmartTextView prosepectorText;
    private SmartTextView presenterText;
    private SmartTextView teamNewsText;
    private SmartTextView trainingText;
    private SmartTextView eventsText;
    private SmartTextView kyaniSocialText;
    private SmartTextView kyaniNetText;
    private SmartTextView signupRepsText;
    private SmartTextView takePledgeText;
    private SmartTextView teamUpdatesText;
    private SmartTextView teamGearText;

   /**
    * Request code for the contacts prompt; it differs from the literal 2 used for the phone-state
    * prompt, and onRequestPermissionsResult tells the two apart by it.
    */
   protected final int ALL_PERMISSIONS_RESULT = 105;
    /**
     * Stays null until requestPermissions has run; the permission callback rebuilds it when it is
     * still null.
     */
    protected ArrayList<String> permissionsToRequest;
    /**
     * Emptied and refilled on each contacts-permission result, so it only ever holds rejections
     * from the latest answer.
     */
    protected ArrayList<String> permissionsRejected = new ArrayList<String>();
    protected ArrayList<String> permissions = new ArrayList<String>();

    /**
     * Below Android M runtime permissions do not exist, so every permission counts as granted;
     * from M on the live grant state is checked each time, never cached.
     */
    protected boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * True only from API 23 (Android M) upward, where permissions must be granted at run time.
     */
    protected boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * This no-argument overload is separate from the platform's requestPermissions(String[], int),
     * which it calls at the end. Example: READ_CONTACTS already granted and WRITE_CONTACTS not
     * gives a one-item request with code 105.
     */
    protected void requestPermissions() {
        // The list is rebuilt on each call, so repeated taps never pile up duplicate entries.
        permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        // Filtering happens before the version check, so permissionsToRequest is filled even on
        // older devices.
        permissionsToRequest = findUnAskedPermissions(permissions);

        // The platform prompt exists only from M, so older devices stop here without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // Nothing is asked when both contacts permissions are already granted, which keeps an
        // empty prompt off the screen.
        if (permissionsToRequest.size() > 0) {
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
        }
    }

    /**
     * Keeps, in input order, each permission that hasPermission reports as not granted; it goes by
     * grant state, not by whether the user was ever asked. An empty input gives an empty list.
     */
    protected ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_area_home);

        // Registration must come before any posted event can reach the onEvent methods below;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The language picker shows only until SessionStore records that it has loaded once, so it
        // appears on first use and not on later launches.
        if (!SessionStore.restoreIsSaveLanguageSelectorLoaded(MemberAreaHome.this)) {
            LanguageDialogFragment languageDialogFragment = LanguageDialogFragment.newInstance(false);
            languageDialogFragment.show(getFragmentManager(), "Language");
        }

        // A rep id is copied from the stored user only when none has been saved, so an existing
        // value is never overwritten.
        if (SessionStore.restoreRepId(MemberAreaHome.this) == null){
            SessionStore.isSaveRepId(MemberAreaHome.this, SessionStore.restoreFusionUser(this).repId);
        }
        // Push registration starts here, possibly behind a phone-state prompt whose answer comes
        // back through onRequestPermissionsResult with code 2.
        setDeviceID();
        gettingStartedText = (SmartTextView)findViewById(R.id.text_gstarted);
        teamUpdatesText = (SmartTextView)findViewById(R.id.text_team_updates);
        memberText = (SmartTextView)findViewById(R.id.text_member);
        guestText = (SmartTextView)findViewById(R.id.text_guest);
        teamNewsText = (SmartTextView)findViewById(R.id.text_team_news);
        trainingText = (SmartTextView)findViewById(R.id.text_training);
        eventsText = (SmartTextView)findViewById(R.id.text_events);
        kyaniSocialText = (SmartTextView)findViewById(R.id.text_kyani_social);
        kyaniNetText = (SmartTextView)findViewById(R.id.text_kyani_net);
        signupRepsText = (SmartTextView)findViewById(R.id.text_signup_reps);
        takePledgeText = (SmartTextView)findViewById(R.id.text_take_pledge);
        teamGearText = (SmartTextView)findViewById(R.id.text_team_gear);
        presenterText = (SmartTextView)findViewById(R.id.text_presenter);
        prosepectorText = (SmartTextView)findViewById(R.id.text_prospector);

        photoLayout = (RelativeLayout) findViewById(R.id.layout_photo);
        photoImage = (CircleImageView) findViewById(R.id.profile_image);
        goToGuestLayout = (RelativeLayout) findViewById(R.id.layout_go_to_guest);
        memberPresenter = (AutoBgButton) findViewById(R.id.button_member_presenter);
        memberTeamNews = (AutoBgButton) findViewById(R.id.button_member_team_news);
        memberTraining = (AutoBgButton) findViewById(R.id.button_member_training);
        memberEvents = (AutoBgButton) findViewById(R.id.button_member_events);
        memberGettingStarted = (AutoBgButton) findViewById(R.id.button_member_gstarted);
        memberKyaniSocial = (AutoBgButton) findViewById(R.id.button_member_kyani_social);
        memberKyaniNet = (AutoBgButton) findViewById(R.id.button_member_kyani_net);
        memberSignUpReps = (AutoBgButton) findViewById(R.id.button_member_signup_reps);
        memberTakePledge = (AutoBgButton) findViewById(R.id.button_member_take_pledge);
        memberProspector = (AutoBgButton) findViewById(R.id.button_member_prospector);
        memberTeamGear = (AutoBgButton) findViewById(R.id.button_member_team_gear);
        memberTeamUpdates = (AutoBgButton) findViewById(R.id.button_member_team_updates);


        teamNewsLayout = (RelativeLayout) findViewById(R.id.layout_team_news);
        numberText = (TextView) findViewById(R.id.text_number);
        // Must run after teamNewsLayout and numberText are bound just above, because it shows,
        // hides or fills them.
        loadBadgeCount();
        // Buttons that use ACTION_VIEW with a web address hand off to whatever app opens links,
        // usually a browser; the other buttons start screens in this app. Every handler plays the
        // same slide-in-left transition right after starting.
        memberGettingStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.gettingStartedURl(MemberAreaHome.this)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTeamUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen reads the feed address from the "rssurl" extra and its heading
                // from "title". The heading comes from the saved language's messages, with
                // "Articles" as the fallback text.
                Intent intent = new Intent(MemberAreaHome.this, ListVideosNoImage.class);
                intent.putExtra("rssurl", LinksUtil.getTeamUpdatesMember(MemberAreaHome.this));
                intent.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Articles", "Articles"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberPresenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberAreaHome.this, MemberAreaPresenter.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        goToGuestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberAreaHome.this, GuestAreaHome.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTeamNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberAreaHome.this, MemberAreaTeamNewsTeamAlerts.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras contract as the team updates button, but it opens the video list
                // screen, with "Videos" as the fallback heading.
                Intent intent = new Intent(MemberAreaHome.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getTrainingMember(MemberAreaHome.this));
                   intent.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Videos", "Videos"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberProspector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to API 22 contacts access is granted at install, so the prospector screen
                // opens at once.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent intent = new Intent(MemberAreaHome.this, MemberAreaProspector.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // Both read and write are needed. If either is missing the screen is not
                    // opened here; the permission callback opens it once the user has answered.
                    if (hasPermission(Manifest.permission.READ_CONTACTS) && hasPermission(Manifest.permission.WRITE_CONTACTS)) {
                        Intent intent = new Intent(MemberAreaHome.this, MemberAreaProspector.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        requestPermissions();
                    }
                }
            }
        });

        memberEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberAreaHome.this, MemberEvents.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTeamGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberKyaniNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getKyaniNetMember(MemberAreaHome.this)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberKyaniSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared.loginUser is filled in onResume, which always runs before a tap can
                // happen, so its activation and rep id are loaded by now.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getKyaniSocial(Shared.loginUser.activation,Shared.loginUser.repId)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberSignUpReps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the sign-up address from the logged-in user's site name; like the social
                // link, it relies on onResume having loaded Shared.loginUser.
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getJoinTheTeamUrl(Shared.loginUser.sitename,MemberAreaHome.this)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        memberTakePledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact saved language "English" opens the link; every other language
                // gets an alert instead.
                if (SessionStore.restoreSavedLanguage(MemberAreaHome.this).equals("English")){
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.kyanisocial.com/ppp.php?clear=1"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }else{
                    // The alert title defaults to "Alert" and is replaced only for the three
                    // listed languages. At most one of the independent checks can match the single
                    // saved value, so their order does not matter.
                    String alertTitle = "Alert";
                    if (SessionStore.restoreSavedLanguage(MemberAreaHome.this).equals("Español")) {
                        alertTitle = "Alerta";
                    }
                    if (SessionStore.restoreSavedLanguage(MemberAreaHome.this).equals("한국어")) {
                        alertTitle = "경보";
                    }
                    if (SessionStore.restoreSavedLanguage(MemberAreaHome.this).equals("Français")) {
                        alertTitle = "Alerte";
                    }
                    // The message body comes from the language messages under
                    // "accessonlytoenglish", falling back to the English sentence when no
                    // translation exists.
                    NetUtils.showAlert(MemberAreaHome.this, alertTitle, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "accessonlytoenglish", "Accessible only to English language."));
                }
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberAreaHome.this, ProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // When started with the boolean extra "go" set, this screen sets itself up fully and then
        // opens the guest home on top of itself. Without the extra the default false keeps the
        // user here.
        Intent i = getIntent();
        boolean go = i.getBooleanExtra("go", false);
        if (go) {
            Intent intent = new Intent(this, GuestAreaHome.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up changes to the stored user made by other screens,
        // such as the profile screen, before the photo is redrawn.
        Shared.loginUser = SessionStore.restoreFusionUser(MemberAreaHome.this);
        // Without a photo name Picasso is not called, and the image view keeps whatever it already
        // shows.
        if (Shared.loginUser.photo_name != null) {
            Picasso.with(this).load(Shared.loginUser.photo_name).into(photoImage);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; once unregistered, events posted later are no
        // longer delivered to this destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Starts push registration, but from Android M on only after READ_PHONE_STATE is granted. A
     * denied or pending request leaves registration to onRequestPermissionsResult.
     */
    public void setDeviceID() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            isRegisterNewRegId();
        } else {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 matches the first case in onRequestPermissionsResult, which
                // retries registration once the permission is granted.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        2);
            } else {
                isRegisterNewRegId();
            }
        }
    }

    // Registers for push again after an app version change, or while no device id has been saved.
    public void isRegisterNewRegId(){
        // Set to true when no version name is stored or the stored one differs from the installed
        // one; the installed name is then saved so later launches compare against it.
        boolean isNewIdVersion=false;
        try {
            String versionName=this.getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(), 0).versionName;
            if (SessionStore.restoreIsVersionNameNew(this.getBaseContext())==null){
                isNewIdVersion=true;
                SessionStore.saveIsVersionNameNew(this.getBaseContext(),versionName);
            }else{
                // Example: stored "1.2" and installed "1.3" give true, store "1.3", and force a
                // new registration; stored and installed both "1.3" give false.
                if (versionName.equals(SessionStore.restoreIsVersionNameNew(this.getBaseContext()))){
                    isNewIdVersion=false;
                }else{
                    isNewIdVersion=true;
                    SessionStore.saveIsVersionNameNew(this.getBaseContext(),versionName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info lookup fails, the version path is skipped and the decision falls
            // to the saved device-id flag below.
            isNewIdVersion=false;
        }

        if (isNewIdVersion){
            // Clearing the saved flag first means that, until the server confirms through
            // SetDeviceIDEvent, the next launch will register again.
            SessionStore.isSaveDeviceId(MemberAreaHome.this,false);
            // The flag is set just before each register call, marking the member screen as the one
            // that began this registration.
            Shared.isFromMember = true;
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }else{
            // With an unchanged version, registration repeats only while the device-id flag is
            // still false, that is, until a confirmation has been saved.
            if (!SessionStore.restoreIsSaveDeviceId(MemberAreaHome.this)) {
                Shared.isFromMember = true;
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }
        }
    }

    /**
     * Reads the stored unread count each time it runs, so NotifEvent can call it again to refresh.
     * Example: a count of 3 sets the launcher badge to 3, shows "3" and makes the layout visible.
     */
    private void loadBadgeCount() {
        // Zero or any negative count hides the whole team-news badge layout and leaves the
        // launcher badge as it is.
        if (SessionStore.restoreIsBadgeCount(MemberAreaHome.this) < 1) {
            teamNewsLayout.setVisibility(View.GONE);
        } else {
            // A failure from the launcher badge library is only printed, so the on-screen count
            // below is still updated.
            try {
                ShortcutBadger.applyCount(MemberAreaHome.this, SessionStore.restoreIsBadgeCount(MemberAreaHome.this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            numberText.setText("" + SessionStore.restoreIsBadgeCount(MemberAreaHome.this));
            teamNewsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Dispatches on the request code sent with each prompt: 2 for phone state, 105 for
        // contacts. Any other code goes to the parent class.
        switch (requestCode) {
            case 2: {
                // An empty result array, as when the prompt is cancelled, counts as a denial and
                // shows the alert.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRegisterNewRegId();
                } else {
                    NetUtils.showAlert(this, "ALERT", "Please allow read phone state permission!");
                }
                break;
            }

            case ALL_PERMISSIONS_RESULT:
                // Each permission from the last request is re-checked directly instead of reading
                // grantResults. A screen recreated while the prompt showed has lost that request, so
                // the contacts permissions not granted are taken instead, as requestPermissions
                // would ask for them. Rejections of an earlier answer are dropped first.
                if (permissionsToRequest == null) {
                    permissionsToRequest = findUnAskedPermissions(new ArrayList<String>(
                            Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)));
                }
                permissionsRejected.clear();
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                // When the user has denied a permission and the platform says a rationale should
                // be shown, the alert replaces navigation and the break skips the screen.
                if (permissionsRejected.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            NetUtils.showAlert(this, "ALERT", "Please allow read contacts permission!");
                            break;
                        }
                    }
                    // When a permission is still denied but no rationale is due, the prospector
                    // screen opens anyway; the branch below opens it when everything is granted.
                    Intent intent = new Intent(MemberAreaHome.this, MemberAreaProspector.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(MemberAreaHome.this, MemberAreaProspector.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The Async suffix makes EventBus run this on a background thread, so the network call to send
     * the registration id stays off the main thread.
     */
    public void onEventAsync(SetDeviceID event) {
        // The rep id comes from Shared.loginUser, loaded in onResume, and the registration id from
        // the event.
        LoginApi.setDeviceID(false, this, Shared.loginUser.repId, event.registrationId, false);
    }

    /**
     * Runs on the main thread once the server has accepted the device id. Setting both the member
     * and guest flags stops isRegisterNewRegId from registering again until the app version
     * changes.
     */
    public void onEventMainThread(SetDeviceIDEvent event) {
        SessionStore.isSaveDeviceId(MemberAreaHome.this, true);
        SessionStore.isSaveDeviceIdGuest(MemberAreaHome.this, true);
    }

    /**
     * Removes the launcher badge and clears the stored session before opening the login screen.
     * finish() takes this screen off the back stack, so Back cannot return to the member area.
     */
    public void onEventMainThread(LogoutEvent event) {
        ShortcutBadger.removeCount(this);
        SessionStore.clearSession(MemberAreaHome.this);
        Intent intent = new Intent(MemberAreaHome.this, MemberAreaLogin.class);
        startActivity(intent);
        // The slide-right animations run the transition the opposite way from forward navigation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        finish();
    }

    /**
     * Posted when the stored notification count changes; re-reading it keeps the badge and layout
     * in step.
     */
    public void onEventMainThread(NotifEvent event) {
        loadBadgeCount();
    }

    /**
     * Relabels every menu text in the newly saved language. Each lookup falls back to the English
     * text shown when the key has no translation, so no label is left blank.
     */
    public void onEventMainThread(ChangeLanguageEvent event){
        gettingStartedText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "gettingstarted", "Getting Started"));
        memberText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Member", "Member"));
        guestText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Guest", "Guest"));
        prosepectorText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Prospector", "Prospector"));
        presenterText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Presenter", "Presenter"));
        teamNewsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "TeamAlerts", "Team Alerts"));
        trainingText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Training", "Training"));
        eventsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "Events", "Events"));
        kyaniSocialText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "KyaniSocial", "Kyani Social"));
        kyaniNetText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "KyaniNet", "Kyani Net"));
        signupRepsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "SignupReps", "Signup Reps"));
        takePledgeText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "TakePledge", "Take Pledge"));
        teamGearText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "TeamGear", "Team Gear"));
        teamUpdatesText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(MemberAreaHome.this), "TeamUpdates", "Team Updates"));

    }

    /**
     * Marker event with no fields.
     */
    public static class GetCookieEvent {
        public GetCookieEvent() {
        }
    }

    /**
     * Carries the push registration id to the background handler onEventAsync, which sends it to
     * the server with the user's rep id.
     */
    public static class SetDeviceID {
        public String registrationId;

        public SetDeviceID(String registrationId) {
            this.registrationId = registrationId;
        }
    }

    /**
     * Posted once the server accepts the device id; its type alone selects the handler that saves
     * both device-id flags.
     */
    public static class SetDeviceIDEvent {
        public SetDeviceIDEvent() {
        }
    }

    /**
     * Marker event whose arrival logs the user out of this screen.
     */
    public static class LogoutEvent {
        public LogoutEvent() {
        }
    }

    /**
     * Marker event telling this screen to reload its badge count.
     */
    public static class NotifEvent {
        public NotifEvent() {
        }
    }
}
