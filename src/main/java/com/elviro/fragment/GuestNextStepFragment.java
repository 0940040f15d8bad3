/*
 * Builds the guest's next-step screen: the logged-in member's photo, name and phone, a get-started
 * link, and either a consultation link or a call row. The view is inflated once and kept, and
 * later onCreateView calls detach and return it, refreshing its texts if the saved language
 * changed in the meantime. The fragment stays registered on EventBus from onCreate to onDestroy,
 * so a language change event rewrites the localized texts at once. Both paths go through
 * refreshFeedInChangeLanguageAndResume, and currentLanguage records the language last checked for
 * the kept view.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.LinksUtil;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

public class GuestNextStepFragment extends Fragment {
    private View wealthNextStepView;
    private ImageView nextStepImageProfile;
    private RelativeLayout freeConsulLayout;
    private RelativeLayout getStartedLayout;
    private TextView contactNameText;
    private TextView contactNumberText;
    private RelativeLayout numberLayout;
    private SmartTextView freeConsulText;
    private SmartTextView getStartedText;
    private SmartTextView longTextText;
    /**
     * The language saved when the view was built or last returned; onCreateView compares against
     * it to spot a change made while the view was off screen.
     */
    private String currentLanguage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Guarded because this library rejects a second registration of the same object.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detach a previously created view from its old parent before reusing it
        if (wealthNextStepView != null) {
            ViewGroup parent = (ViewGroup) wealthNextStepView.getParent();
            if (parent == null) {
                parent = container;
            }

            // A view that still has a parent cannot be added to another one, so it is removed
            // before being returned; when it has no parent, the container stands in.
            parent.removeView(wealthNextStepView);
        }
        // First call only: the photo, phone and name are read from Shared.loginUser here once, and
        // the kept view keeps showing those values on later calls.
        if(wealthNextStepView == null){
            currentLanguage=SessionStore.restoreSavedLanguage(getActivity());
            wealthNextStepView = inflater.inflate(R.layout.fragment_next_step, container, false);
            nextStepImageProfile=(ImageView)wealthNextStepView.findViewById(R.id.image_profile_next_step);
            longTextText=(SmartTextView)wealthNextStepView.findViewById(R.id.text_long_text);


            getStartedLayout=(RelativeLayout)wealthNextStepView.findViewById(R.id.layout_get_started);
            freeConsulLayout=(RelativeLayout)wealthNextStepView.findViewById(R.id.layout_free_consul);
            getStartedText=(SmartTextView)wealthNextStepView.findViewById(R.id.text_get_started);

            numberLayout=(RelativeLayout)wealthNextStepView.findViewById(R.id.layout_number);
            contactNameText=(TextView)wealthNextStepView.findViewById(R.id.text_contact_name);
            contactNumberText=(TextView)wealthNextStepView.findViewById(R.id.text_contact_number);
            freeConsulText=(SmartTextView)wealthNextStepView.findViewById(R.id.text_free_consul);

            if(Shared.loginUser.photo_name!=null)
           Picasso
                    .with(getActivity())
                    .load(Shared.loginUser.photo_name)
                    .into(nextStepImageProfile);

            if(Shared.loginUser.cellphone!=null)
            contactNumberText.setText(""+Shared.loginUser.cellphone);

            // Starts empty; if reading the name throws, the label gets this empty text.
            String memberName="";
            try {
                memberName= Shared.loginUser.MemberName;
                if(memberName!=null){
                    // Stored names may carry the HTML &quot; entity, so it is shown as a plain
                    // double quote.
                    memberName=memberName.replace("&quot;", "\"");
                }
            }catch (Exception ex){

            }
            contactNameText.setText(memberName);
            getStartedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is looked up on each tap, not when the view is built.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(LinksUtil.getGetStartedNowLink(getActivity())));
                    startActivity(i);

                    getActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_left);
                }
            });

            // A non-empty scheduling link makes the consultation button open it. A null or empty
            // one instead shows the number row, and a tap on it posts a call event for the guest
            // activity to handle. In the link case the number row keeps its layout visibility.
            if(Shared.loginUser.scheduleOnce!=null) {
                if (!Shared.loginUser.scheduleOnce.isEmpty()) {
                    freeConsulLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Shared.loginUser.scheduleOnce));
                            startActivity(i);

                            getActivity().overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_left);
                        }
                    });
                }else{
                    numberLayout.setVisibility(View.VISIBLE);
                    numberLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new NewGuestWealthActivity.CallEvent());

                        }
                    });
                }
            }else{
                numberLayout.setVisibility(View.VISIBLE);
                numberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new NewGuestWealthActivity.CallEvent());

                    }
                });
            }
        }else{
            // The texts are refreshed only when the saved language differs from the recorded one;
            // currentLanguage is then updated so the next return compares against it.
            if(!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))){
                refreshFeedInChangeLanguageAndResume();
            }
            currentLanguage=SessionStore.restoreSavedLanguage(getActivity());

        }

        return wealthNextStepView;
    }
    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * Delivered on the main thread by the bus; the refresh writes to the text views, so the view
     * must already have been built.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        refreshFeedInChangeLanguageAndResume();
    }

    public  void refreshFeedInChangeLanguageAndResume(){


        // Each text is looked up under a key for the saved language, with an English text passed
        // alongside it; the language is read from SessionStore again for each call.
        longTextText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"NEXTSTEPinstructions","To join the team select Get Started Now below or if you have additional questions before getting started, click on the Free Consultation button."));

        freeConsulText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"FREECONSULTATION","FREE CONSULATION"));
        getStartedText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"GETSTARTEDNOW","GET STARTED NOW"));

    }


}
