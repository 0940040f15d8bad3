/*
 * Shows two order buttons. Ordering products opens a web link through ACTION_VIEW, and requesting
 * a sample opens GuestOrderActivity. The request-sample button stays hidden unless the logged-in
 * user's sampleRequest is YES. Both buttons show an alert instead of navigating while the saved
 * language is 한국어. The view is inflated once and returned again later, and a ChangeLanguageEvent
 * relabels both buttons.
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
import com.elviro.activity.GuestOrderActivity;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

public class HealthOrderFragment extends Fragment {

    private View healthOrderView;
    private RelativeLayout requestSampleLayout;
    private RelativeLayout orderProductsLayout;
    private SmartTextView requestSampleText;
    private SmartTextView orderProductsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view keeps the listeners and visibility set on first build, so sampleRequest is
        // checked only once per fragment; it is detached first because a view can have only one
        // parent.
        if (healthOrderView != null) {
            ViewGroup parent = (ViewGroup) healthOrderView.getParent();
            if (parent == null)
                parent = container;
            parent.removeView(healthOrderView);
            return healthOrderView;
        }

        healthOrderView = inflater.inflate(R.layout.fragment_order_science, container, false);

        requestSampleLayout = (RelativeLayout) healthOrderView.findViewById(R.id.layout_request_sample);
        orderProductsLayout = (RelativeLayout) healthOrderView.findViewById(R.id.layout_order_products);
        requestSampleText = (SmartTextView) healthOrderView.findViewById(R.id.text_request_sample);
        orderProductsText = (SmartTextView) healthOrderView.findViewById(R.id.text_order_products);
        // Hidden by default so that only the user check below can make it appear.
        requestSampleLayout.setVisibility(View.GONE);

        orderProductsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is read at click time, so a change made after the view was built
                // applies at once.
                if (!SessionStore.restoreSavedLanguage(getActivity()).equals("한국어")) {
                    // ACTION_VIEW with the parsed URI lets whatever app handles that link open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinksUtil.getOrderWebLinkNo(getActivity())));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    NetUtils.showAlert(getActivity(), "경보", "한국어에 액세스 할 수 없습니다");
                }
            }
        });

        // The check handles null and ignores case: "yes" or "YES" shows the button, while null or
        // any other value leaves it hidden with no click listener. Shared.loginUser itself must be
        // set, or this line throws.
        if (Shared.loginUser.sampleRequest != null && Shared.loginUser.sampleRequest.equalsIgnoreCase("YES")) {
            requestSampleLayout.setVisibility(View.VISIBLE);
            requestSampleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SessionStore.restoreSavedLanguage(getActivity()).equals("한국어")) {
                        Intent intent = new Intent(getActivity(), GuestOrderActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        NetUtils.showAlert(getActivity(), "경보", "한국어에 액세스 할 수 없습니다");
                    }
                }
            });
        }

        return healthOrderView;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    /**
     * Only the two labels change, with English text as the fallback; the listeners read the
     * language themselves at click time.
     */
    public void onEventMainThread(ChangeLanguageEvent event) {
        orderProductsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "OrderProducts", "ORDER PRODUCTS"));
        requestSampleText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()), "RequestSample", "REQUEST SAMPLE"));
    }
}
