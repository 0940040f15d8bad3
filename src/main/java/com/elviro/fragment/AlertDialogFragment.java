/*
 * Shows one alert in a no-title dialog: newInstance stores the alert in a static field, and
 * onCreateView reads it to fill the message and date views. The message has its link tokens
 * swapped for display labels and its bracket characters stripped, and one stretch is made
 * clickable through a ClickableSpan. A tap on that stretch picks a target from the extracted link
 * text: a browser for web addresses, the video list, or one of two in-app web pages. The dismiss
 * area, the back key and a touch outside all close the dialog.
 */
package com.elviro.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.JoinTheTeamLayout;
import com.elviro.activity.ListVideos;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Alert;
import com.elviro.model.Positions;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.StringUtils;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Static, so the last newInstance call decides which alert any instance of this dialog shows,
     * including one the framework recreates later.
     */
    public static Alert alert;
    private View alertDialogView;
    private RelativeLayout dismissLayout;
    public static AlertDialogFragment newInstance(Alert alertToShow) {
        AlertDialogFragment xFragment = new AlertDialogFragment();
        alert=alertToShow;
        return xFragment;
    }

    private TextView alertText;
    private TextView dateText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called here, before the dialog is built, because the style must be set before
        // onCreateDialog creates the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialogTheme);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating a dialog
        Dialog d = super.onCreateDialog(savedInstanceState);
        // windowAnimations takes a style resource; the dialog theme is given so the window uses
        // the animations defined there.
        d.getWindow().getAttributes().windowAnimations = R.style.MessageDialogTheme;

        // The back key and touches outside both cancel, in addition to the dismiss area wired in
        // onCreateView.
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        alertDialogView = inflater.inflate(R.layout.dialog_alert, container, false);

        dismissLayout = (RelativeLayout)alertDialogView.findViewById(R.id.layout_dismiss);

        dateText = (TextView)alertDialogView.findViewById(R.id.text_date);
        alertText = (TextView)alertDialogView.findViewById(R.id.text_alert);


        // With no alert set, the views keep their layout text and only the dismiss area is wired.
        if(alert!=null){
            String message=alert.message;
            // The tokens are replaced before the link is extracted, so a token turns into one of
            // the labels that onClick compares against; without these swaps no in-app branch below
            // could match.
            if(message.contains("Applink.members.teamgear")){
                message=message.replace("Applink.members.teamgear","Members Team Gear");
            }
            if(message.contains("Applink.members.training")){
                message=message.replace("Applink.members.training","Members Training");
            }
            if(message.contains("Applink.guest.jointeam")){
                message=message.replace("Applink.guest.jointeam","Join The Team");
            }

            final String finalGetURL = StringUtils.checkIfStringHasURL(message);
            Positions positions = StringUtils.getStartAndEndPositions(message);
            // The brackets are removed from the displayed text, so the span positions taken from
            // the bracketed message have to be corrected.
            String newString=message.replace("[", "").replace("]", "");
            // Pulled back by one because the brackets are gone from the displayed text: an end of
            // 12 becomes 11, while an end of 1 or less becomes 0 or less and the guard below
            // leaves the text plain.
            positions.end=positions.end - 1;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(newString);
            if(positions.end>0) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                        // Checked in order: any text containing http opens in a browser; otherwise
                        // the exact labels pick the training videos or the team gear page, and any
                        // other text falls through to the guest join page.
                        if (finalGetURL.contains("http")) {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(finalGetURL));
                            startActivity(i);

                            getActivity().overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_left);
                        }else{

                            if (finalGetURL.equals("Members Training")) {
                                Intent intent = new Intent(getActivity(),
                                        ListVideos.class);
                                // The list screen gets its feed address and a title localized in
                                // the saved language.
                                intent.putExtra("rssurl",LinksUtil.getTrainingMember(getActivity()));
                                intent.putExtra("title",LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"Videos","Videos"));
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_left,
                                        R.anim.slide_out_left);
                            }else{
                                if(finalGetURL.equals("Members Team Gear")){
                                    Intent intent = new Intent(getActivity(),
                                            JoinTheTeamLayout.class);
                                    intent.putExtra("url","http://shop.example/");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_left,
                                            R.anim.slide_out_left);
                                }else {
                                    Intent intent = new Intent(getActivity(),
                                            JoinTheTeamLayout.class);
                                    // Built from the logged-in user's site name, so this branch
                                    // reads Shared.loginUser at tap time.
                                    intent.putExtra("url", LinksUtil.getJoinTheTeamGuest(Shared.loginUser.sitename,getActivity()));
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_left,
                                            R.anim.slide_out_left);
                                }
                            }

                        }
                    }
                }, positions.start, positions.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            alertText.setText(ssb);
            // Without LinkMovementMethod the span is drawn but taps never reach onClick; the
            // transparent highlight hides the press color.
            alertText.setMovementMethod(LinkMovementMethod.getInstance());
            alertText.setHighlightColor(Color.TRANSPARENT);
            // String concatenation turns the date into text whatever its type.
            dateText.setText(""+alert.date);

        }

        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return alertDialogView;
    }



}
