/*
 * Builds the guest home screen: onCreate inflates the layout, caches every view in fields, then
 * branches on whether the logged-in user in Shared has an activation value. Without one it shows
 * the photo, the Home header and the alert badge; with one it shows the Member header. Each button
 * opens a screen, a feed list or a browser page, and a few are gated by the saved language or the
 * user type. The activity registers with the default EventBus in onCreate and unregisters in
 * onDestroy, takes language changes and badge updates on the main thread, and posts its own
 * webinar event, which it handles on a background thread.
 */
package com.elviro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Keeps no copy of user or language state; Shared.loginUser and the SessionStore values are read
 * again on each click or event, so a change saved elsewhere shows up at the next use.
 */
public class GuestAreaHome extends BaseGuestActivity{

    /*User's photo*/
    private RelativeLayout photoLayout;
    private CircleImageView profileImage;

    /*Guest Menu header*/
    private RelativeLayout guestToHomeLayout;
    /**
     * Its text is Home or Member depending on the branch taken in onCreate, but the
     * language-change handler always sets it to the Home message.
     */
    private SmartTextView guestMenuRightTitle;

    /*Guests Button Layout*/
    private AutoBgButton guestPresentationsButton;
    /**
     * These caption fields, like the others further down, get their text only in the
     * language-change handler; onCreate leaves them as inflated.
     */
    private SmartTextView presentationsText;
    private SmartTextView guestText;

    private AutoBgButton guestPodcastButton;
    private SmartTextView podcastText;

    private AutoBgButton guestProductVideosButton;
    private SmartTextView productVideosText;

    private AutoBgButton joinTheTeamButton;
    private SmartTextView joinTheTeamText;

    /*Alert*/
    private RelativeLayout teamAlertsLayout;
    /**
     * Holds the stored guest badge count as a decimal string, written only by loadBadgeCount.
     */
    private TextView alertsNumberText;
    private SmartTextView alertsText;

    private AutoBgButton guestAlertsButton;

    /*More button*/
    private AutoBgButton guestTeamLeadersButton;
    private SmartTextView teamLeadersText;

    private AutoBgButton guestProductResultsButton;
    private SmartTextView productResultsText;

    private AutoBgButton guestFeedingChildrenButton;
    private SmartTextView feedingChildrenText;

    private AutoBgButton guestTeamVideosButton;
    private SmartTextView teamVideosText;

    private AutoBgButton guestBusinessSuccessButton;
    private SmartTextView businessSuccessText;

    private AutoBgButton guestOrderProductButton;
    private SmartTextView orderProductText;

    /*Kyani Science Button Layout*/
    private AutoBgButton kyaniScienceButton;
    private SmartTextView kyaniScienceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window's background drawable so only the inflated layout paints the screen.
        getWindow().setBackgroundDrawable(null);

        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_guest_area_home);

        /*register EventBus*/
        EventBus.getDefault().register(this);

        /*User's photo*/
        photoLayout = (RelativeLayout) findViewById(R.id.layout_photo);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);

        /*Guest's Menu Header*/
        guestToHomeLayout = (RelativeLayout) findViewById(R.id.layout_guest_to_home);
        guestMenuRightTitle = (SmartTextView) findViewById(R.id.text_guest_right_menu_title);

        /*Guest Button Layout*/
        guestPresentationsButton = (AutoBgButton) findViewById(R.id.button_guest_presentations);
        presentationsText = (SmartTextView) findViewById(R.id.text_presentations);
        guestText = (SmartTextView) findViewById(R.id.text_guest);

        guestPodcastButton = (AutoBgButton) findViewById(R.id.button_guest_podcast);
        podcastText = (SmartTextView) findViewById(R.id.text_podcast);

        guestProductVideosButton = (AutoBgButton) findViewById(R.id.button_guest_product_videos);
        productVideosText = (SmartTextView) findViewById(R.id.text_product_videos);

        joinTheTeamButton = (AutoBgButton) findViewById(R.id.button_guest_join_the_team);
        joinTheTeamText = (SmartTextView) findViewById(R.id.text_join_the_team);

        /*Alerts*/
        guestAlertsButton = (AutoBgButton) findViewById(R.id.button_guest_alerts);

        teamAlertsLayout = (RelativeLayout) findViewById(R.id.layout_team_alerts);
        alertsNumberText = (TextView) findViewById(R.id.text_alerts_number);
        alertsText = (SmartTextView) findViewById(R.id.text_alerts);

         /*More Button*/
        guestTeamLeadersButton = (AutoBgButton) findViewById(R.id.button_guest_team_leaders);
        teamLeadersText = (SmartTextView) findViewById(R.id.text_team_leaders);

        guestProductResultsButton = (AutoBgButton) findViewById(R.id.button_guest_product_results);
        productResultsText = (SmartTextView) findViewById(R.id.text_product_results);

        guestFeedingChildrenButton = (AutoBgButton) findViewById(R.id.button_guest_feeding_children);
        feedingChildrenText = (SmartTextView) findViewById(R.id.text_feeding_children);

        guestTeamVideosButton = (AutoBgButton) findViewById(R.id.button_guest_team_videos);
        teamVideosText = (SmartTextView) findViewById(R.id.text_team_videos);

        guestBusinessSuccessButton = (AutoBgButton) findViewById(R.id.button_guest_business_success);
        businessSuccessText = (SmartTextView) findViewById(R.id.text_business_success);

        guestOrderProductButton = (AutoBgButton) findViewById(R.id.button_guest_order_product);
        orderProductText = (SmartTextView) findViewById(R.id.text_order_product);

        /*Kyani Science Button*/
        kyaniScienceButton = (AutoBgButton) findViewById(R.id.button_kyani_science);
        kyaniScienceText = (SmartTextView) findViewById(R.id.text_kyani_science);

        /*User's photo*/
        if(Shared.loginUser.activation == null) {
            // A null activation selects the guest path: the photo is shown, the header leads Home,
            // a tap on the photo opens the guest profile and the badge is refreshed. Any other
            // value takes the member path in the else branch.
            photoLayout.setVisibility(View.VISIBLE);
        /*Load user photo*/
        if(Shared.loginUser.photo_name != null) {
            // Picasso loads the stored photo location into the circular view without blocking this
            // thread; a null name skips the load.
            Picasso.with(this).load(Shared.loginUser.photo_name).into(profileImage);
        }

        /*Check Language*/
            guestMenuRightTitle.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "Home", "Home"));

            // homeOnClickListener is a field set up when the object is built, so it is already
            // non-null by the time onCreate runs.
            guestToHomeLayout.setOnClickListener(homeOnClickListener);
            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (GuestAreaHome.this, ProfileActivityGuest.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

        // Only guests get the badge refreshed at start-up; on the member path the alerts layout is
        // not touched until a NotifEvent arrives.
        loadBadgeCount();
        } else {
            guestMenuRightTitle.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "Member", "Member"));

            // The member header listener also just closes this screen, so both paths leave through
            // the header the same way.
            guestToHomeLayout.setOnClickListener(memberOnClickListener);
        }
        // Listeners are attached on both paths, after the branch, so every button works for guests
        // and members alike.
        initClickListeners();
        // Exact string match on the saved language label: the Korean setting hides the order
        // button and its caption, and any other value shows them. onEventMainThread applies the
        // same rule so the state follows later changes.
        if (SessionStore.restoreSavedLanguage(GuestAreaHome.this).equals("한국어")) {
            guestOrderProductButton.setVisibility(View.GONE);
            orderProductText.setVisibility(View.GONE);
        } else {
            guestOrderProductButton.setVisibility(View.VISIBLE);
            orderProductText.setVisibility(View.VISIBLE);
        }
        if(!SessionStore.restoreIsPostingWebinarDone(GuestAreaHome.this)) {
            // While SessionStore does not mark the webinar post as done, this posts a
            // PostToWebinar with the saved watch title. Because the activity registered itself
            // earlier in onCreate, EventBus hands the event to onEventAsync on a background
            // thread; posting before registering would mean this activity misses it.
            EventBus.getDefault().post(new PostToWebinar(SessionStore.restoreIsPostWatchKeyTitle(GuestAreaHome.this)));
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes and plays the reverse slide used by the header listeners, so leaving by Back or
        // by the header looks the same.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so the bus stops holding and calling this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*Event Class's*/
    public static class NotifEvent { }
    /**
     * Event that carries a webinar title to onEventAsync; as a non-static inner class each
     * instance also holds a reference to the activity that created it.
     */
    public class PostToWebinar {
        public String title;

        public PostToWebinar(String title) {
            this.title = title;
        }
    }

    /**
     * Reads the stored guest badge count. Below 1, including zero or a negative value, the alerts
     * layout is hidden and the launcher badge is left unchanged. Otherwise, for a count of 3, the
     * launcher icon badge is set to 3, the text shows "3" and the layout is shown. A failure from
     * the badger is caught and printed, so the on-screen count is still shown.
     */
    private void loadBadgeCount() {
        if (SessionStore.restoreIsGuestBadgeCount(GuestAreaHome.this) < 1) {
            teamAlertsLayout.setVisibility(View.GONE);
        } else {
            try {
                ShortcutBadger.applyCount(GuestAreaHome.this, SessionStore.restoreIsGuestBadgeCount(GuestAreaHome.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            alertsNumberText.setText("" + SessionStore.restoreIsGuestBadgeCount(GuestAreaHome.this));
            teamAlertsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches one listener per button. Each opens an activity or a browser view and then plays
     * the same left slide, except where a language or user-type check shows an alert instead. The
     * feed list screens get their source through the rssurl extra, plus a title and, for some, a
     * reverse flag.
     */
    public void initClickListeners() {
        guestPresentationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, PresentationsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestAlertsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members, meaning users with a non-null activation, are stopped here with an
                // alert; only guests reach the GuestAlerts screen.
                if (Shared.loginUser.activation != null) {
                    String savedLang = SessionStore.restoreSavedLanguage(GuestAreaHome.this);
                    String strTitle = "Alert";
                    // The dialog title comes from an exact match on the language label, for
                    // example Français gives Alerte; any unmatched label keeps the English
                    // default, while the message itself comes from the language data.
                    if(savedLang.equals("Español")) {
                        strTitle = "Alerta";
                    } else if (savedLang.equals("한국어")) {
                        strTitle = "경보";
                    } else if (savedLang.equals("Français")) {
                        strTitle = "Alerte";
                    }
                    NetUtils.showAlert(GuestAreaHome.this, strTitle, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "membersnotallowedtoview", "Members are not allowed to view this page."));
                } else {
                    Intent intent = new Intent(GuestAreaHome.this, GuestAlerts.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        guestTeamVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                // Unlike the other video lists, no reverse extra is passed here.
                intent.putExtra("rssurl", LinksUtil.getTeamVideosGuest(GuestAreaHome.this));
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestPodcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the English setting opens the podcast list, which uses a fixed feed
                // address, asks for audio entries through withMp3 and is titled Articles; any
                // other language gets an alert instead.
                if(SessionStore.restoreSavedLanguage(GuestAreaHome.this).equals("English")) {
                    Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                    intent.putExtra("rssurl", "http://www.app-site.example/xappmobvid/category/guestpodcast/feed/");
                    intent.putExtra("withMp3", true);
                    intent.putExtra("title", "Articles");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String savedLang = SessionStore.restoreSavedLanguage(GuestAreaHome.this);
                    String strTitle = "Alert";
                    if(savedLang.equals("Español")) {
                        strTitle = "Alerta";
                    } else if (savedLang.equals("한국어")) {
                        strTitle = "경보";
                    } else if (savedLang.equals("Français")) {
                        strTitle = "Alerte";
                    }
                    NetUtils.showAlert(GuestAreaHome.this, strTitle, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this),"accessonlytoenglish", "Accessible only to English language."));
                }
            }
        });

        guestTeamLeadersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getTeamLeadersGuest(GuestAreaHome.this));
                // The reverse flag is passed to the list screen together with the feed; the same
                // extra is set for business success, product videos and product results.
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestBusinessSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getBusinessSuccessGuest(GuestAreaHome.this));
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getProductVideosGuest(GuestAreaHome.this));
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestProductResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getProductResultGuest(GuestAreaHome.this));
                intent.putExtra("reverse", true);
                intent.putExtra("title", "Videos");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestOrderProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is already hidden for the Korean setting, but this check still
                // answers a tap with an alert if the button is visible while that language is
                // saved.
                if (SessionStore.restoreSavedLanguage(GuestAreaHome.this).equals("한국어")) {
                    NetUtils.showAlert(GuestAreaHome.this, "경보", "한국어에 액세스 할 수 없습니다");
                } else {
                    // LinksUtil builds the order address from the user's site name, and
                    // ACTION_VIEW hands it to whatever app handles that URI, usually a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getOrderProduct(Shared.loginUser.sitename, GuestAreaHome.this)));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        joinTheTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the order button: the join address is built from the user's site
                // name and opened with ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getJoinTheTeamGuest(Shared.loginUser.sitename, GuestAreaHome.this)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        guestFeedingChildrenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestAreaHome.this, FeedingChildrenWebinarActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        kyaniScienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed address with ACTION_VIEW rather than inside the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.kyaniscience.com"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /*Change Language!*/
    public void onEventMainThread(ChangeLanguageEvent event) {
        // EventBus runs onEventMainThread handlers on the main thread, which is needed because
        // this touches views. The handler reapplies the order-button visibility rule, then
        // relabels every caption for the saved language, passing each key together with its
        // English text.
        if (SessionStore.restoreSavedLanguage(GuestAreaHome.this).equals("한국어")) {
            guestOrderProductButton.setVisibility(View.GONE);
            orderProductText.setVisibility(View.GONE);
        } else {
            guestOrderProductButton.setVisibility(View.VISIBLE);
            orderProductText.setVisibility(View.VISIBLE);
        }
        // Sets the Home message even for members, whose header onCreate had set to Member.
        guestMenuRightTitle.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "Home", "Home"));
        presentationsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "Presentations", "Presentations"));
        podcastText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "TeamPodcast", "Team Podcast"));
        productVideosText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "ProductVideos", "Product Videos"));
        joinTheTeamText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "JoinTheTeam", "Join The Team"));
        alertsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "alerts", "Alerts"));
        teamLeadersText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "TeamLeaders", "Team Leaders"));
        productResultsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "ProductResults", "Product Results"));
        feedingChildrenText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "FeedHungryChildren", "Feeding Children"));
        teamVideosText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "TeamVideos", "Team Videos"));
        businessSuccessText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "BusinessSuccess", "Business Success"));
        orderProductText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "OrderProducts", "Order Product"));
        kyaniScienceText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "KyaniScience", "Kyani Science"));
        guestText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHome.this), "Guest", "Guest"));
    }

    /*Notification Update!*/
    public void onEventMainThread(NotifEvent event) {
        // Runs on the main thread after a NotifEvent and refreshes the badge for guests and
        // members alike.
        loadBadgeCount();
    }

    /*User watched to Webinar*/
    public void onEventAsync(PostToWebinar event) {
        // onEventAsync runs on an EventBus background thread, so this API call stays off the UI
        // thread; it uses only the activity context and the event's title.
        LoginApi.postGuestWatchWebinarAPI(GuestAreaHome.this, event.title);
    }

    /**
     * Assigned in onCreate when the user has an activation value; it closes this screen with the
     * reverse slide, the same as homeOnClickListener.
     */
    public View.OnClickListener memberOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /*Go Home*/
            finish();
            GuestAreaHome.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    };

    public View.OnClickListener homeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /*Go Home*/
            finish();
            GuestAreaHome.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    };
}
