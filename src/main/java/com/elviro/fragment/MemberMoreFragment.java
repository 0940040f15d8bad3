/*
 * Builds a menu of rows that each open somewhere else: browser links through ACTION_VIEW, video
 * and podcast list activities fed an RSS URL and a title, or the add-contact screen. Labels are
 * localized through LanguageJsonExtractor using the language saved in SessionStore.
 * refreshFeedInChangeLanguageAndResume relabels the rows, either when a ChangeLanguageEvent
 * arrives over EventBus or when a cached view is reused after the saved language has changed.
 * EventBus registration runs from onCreate to onDestroy, while the view is inflated once and kept
 * in memberMoreView for later onCreateView calls.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.AddNewContactActivity;
import com.elviro.activity.ListVideoNoImageMp3;
import com.elviro.activity.ListVideos;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.MemberUser;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

public class MemberMoreFragment extends Fragment {
    private View memberMoreView;
    private RelativeLayout signupRepsLayout;
    private SmartTextView signupRepsText;
    private RelativeLayout takePledgeLayout;
    private SmartTextView pledgeText;
    private RelativeLayout podcastLayout;
    private SmartTextView podcastText;
    private RelativeLayout presenterLayout;
    private SmartTextView presenterText;
    private RelativeLayout youtubeLayout;
    private SmartTextView youtubeText;
    private RelativeLayout leadersLayout;
    private SmartTextView leadersText;
    private RelativeLayout kyaniLayout;
    private SmartTextView kyaniText;
    private RelativeLayout trainingLayout;
    private SmartTextView trainingText;
    /**
     * Saved language as of the last onCreateView; it stays null until the first call, and on reuse
     * it is compared with the stored value to decide whether the labels need refreshing.
     */
    private String currentLanguage;
    private RelativeLayout teamGearLayout;
    private SmartTextView teamGearText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check keeps the same instance from being registered twice if onCreate runs again.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (memberMoreView != null) {
        	ViewGroup parent = (ViewGroup) memberMoreView.getParent();
            if (parent != null) {
                parent.removeView(memberMoreView);
            }
            else {
                container.removeView(memberMoreView);
            }
            // On reuse the labels are refreshed only when the saved language differs from the
            // recorded one; for example, a recorded "English" against a saved "Español" triggers a
            // refresh.
            if(!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))) {
                refreshFeedInChangeLanguageAndResume();
            }

            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
            return memberMoreView;
        }
        // The first inflation does not call refreshFeedInChangeLanguageAndResume, so the labels
        // start with whatever text the layout supplies.
        currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
        memberMoreView = inflater.inflate(R.layout.fragment_member_more, container, false);
        signupRepsLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_signup_reps);
        signupRepsText = (SmartTextView)memberMoreView.findViewById(R.id.text_signup_reps);
        takePledgeLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_take_pledge);
        pledgeText = (SmartTextView)memberMoreView.findViewById(R.id.text_pledge);
        podcastLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_podcasts);
        podcastText = (SmartTextView)memberMoreView.findViewById(R.id.text_podcasts);
        trainingLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_training);
        trainingText = (SmartTextView)memberMoreView.findViewById(R.id.text_training);
        presenterLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_presenter);
        presenterText = (SmartTextView)memberMoreView.findViewById(R.id.text_presenter);
        youtubeLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_youtube);
        youtubeText = (SmartTextView)memberMoreView.findViewById(R.id.text_youtube);
        leadersLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_leaders);
        leadersText = (SmartTextView)memberMoreView.findViewById(R.id.text_leaders);
        
        kyaniLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_kyani);
        kyaniText = (SmartTextView)memberMoreView.findViewById(R.id.text_kyani);
        
        teamGearLayout = (RelativeLayout)memberMoreView.findViewById(R.id.layout_team_gear);
        teamGearText = (SmartTextView)memberMoreView.findViewById(R.id.text_teamgear);
        
        
        
        teamGearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored user is also copied into Shared.loginUser, which the signup handler
				// below reads.
				MemberUser memberUser = SessionStore.restoreFusionUser(getActivity());
				Shared.loginUser = memberUser;
				String url;
				// The country code picks the store: "AU" or "NZ" opens the regional shop, and any
				// other code, including null, opens the default store.
				if(memberUser.countrycode != null && (memberUser.countrycode.equals("AU") || memberUser.countrycode.equals("NZ"))) {
					url = "https://shop-au.example/shop";
				} else {
					url = "http://store.example/";
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				// Called right after startActivity, so the slide animation applies to this
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
        
        kyaniLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getKyaniNetMember(getActivity())));
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
        leadersLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The leaders list gets the feed URL, reverse set to true, and a localized title
                // with "Leaders" as the fallback.
                Intent i = new Intent(getActivity(), ListVideos.class);
                i.putExtra("rssurl", LinksUtil.getTeamLeadersGuest(getActivity()));
                i.putExtra("reverse", true);
                i.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "LEADERS", "Leaders"));
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        youtubeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW on the channel URL lets the system choose the app or browser that
				// handles it.
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplechannel"));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
        presenterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getActivity(),
						AddNewContactActivity.class);
				// The flag lets AddNewContactActivity know it was opened from this menu.
				intent.putExtra("fromMemberMore", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			}
		});
        trainingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same target as the leaders row but with the training feed and no reverse extra.
				Intent intent = new Intent(getActivity(), ListVideos.class);
                intent.putExtra("rssurl", LinksUtil.getTrainingMember(getActivity()));
                intent.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "Training", "Training"));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				
			}
		});
       
        signupRepsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The link is built from Shared.loginUser.sitename, so Shared.loginUser must
            	// already be set; the team gear handler is one place in this file that sets it.
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getJoinTheTeamUrl(Shared.loginUser.sitename, getActivity())));
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            
            }
        });
        
        takePledgeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// The pledge page opens only when the saved language is exactly "English"; every
				// other language gets an alert instead.
				if(SessionStore.restoreSavedLanguage(getActivity()).equals("English")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/ppp.php?clear=1"));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				} else {
					String currentlanguage = SessionStore.restoreSavedLanguage(getActivity());
            		String title;
            		 // The alert title is chosen from four hard-coded strings, so "Français" gives
            		 // "Alerte" and any unlisted language gives "Alert"; the body comes from the
            		 // language file.
            		 if(currentlanguage.equals("Español")) {
     					title = "Alerta";
     				} else if(currentlanguage.equals("한국어")) {
     					title = "경보";
     				} else if(currentlanguage.equals("Français")) {
     					title = "Alerte";
     				} else {
     					title = "Alert";
     				}
            		NetUtils.showAlert(getActivity(), title, LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "accessonlytoenglish", "Accessible only to English language."));
				}
				
			}
		});
        
        podcastLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ListVideoNoImageMp3.class);
                // Only "Español" gets the Spanish podcast feed, and every other language gets the
                // guest feed.
                if(SessionStore.restoreSavedLanguage(getActivity()).equals("Español")){
					i.putExtra("rssurl", "http://www.site.example/xappmobvid/category/distributorpodcast-spanish/feed/");
				} else {
					i.putExtra("rssurl", "http://www.site.example/xappmobvid/category/guestpodcast/feed/");
				}
                i.putExtra("title", LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "PODCASTS", "Podcasts"));

                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        return memberMoreView;
    }

    /**
     * Sets each of the nine labels from the saved language, passing an uppercase default as the
     * last argument. It must run only after the first onCreateView has bound the text views.
     */
    public void refreshFeedInChangeLanguageAndResume() {
        signupRepsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "SignupReps", "SIGNUP REPS"));
        pledgeText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "TakePledge", "TAKE PLEDGE"));
        podcastText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "PODCASTS", "PODCASTS"));
        trainingText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "Training", "TRAINING"));
        presenterText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "ADDCONTACT", "ADD CONTACT"));
        youtubeText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "ELVIRO", "TEAM FUSION"));
        leadersText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "LEADERS", "LEADERS"));
        kyaniText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "KYANICOM", "KYANI.COM"));
        teamGearText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "TeamGear", "TEAM GEAR"));
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so the subscription lasts for the fragment's
        // whole lifetime.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread, which this method needs
     * because it updates views.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        refreshFeedInChangeLanguageAndResume();
    }
}
