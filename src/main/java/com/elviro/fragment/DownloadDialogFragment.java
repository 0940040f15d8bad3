/*
 * Shows progress for a video download in a cancellable dialog, with the item's image and title.
 * The download reports through EventBus: progress events move the bar and the percentage text, and
 * a completion event closes the dialog. Registration starts in onCreate and ends in onDestroy, so
 * events reach the fragment for its whole life, even before its views exist. Cancelling asks for
 * confirmation and, on yes, closes the dialog and posts a cancel event for the download screen.
 */
package com.elviro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.activity.NewVideoViewWithDownloadActivity;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.WebinarsItem;

import de.greenrobot.event.EventBus;

public class DownloadDialogFragment extends DialogFragment {
    public static WebinarsItem item;
    private View downloadDialogView;
    private RelativeLayout cancelLayout;
    private ImageView urlImage;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView kbText;
    /**
     * The item goes into a static field, so the last newInstance call decides which item is shown.
     * It is also kept in the arguments, which a dialog recreated by the framework gets back.
     */
    public static DownloadDialogFragment newInstance(WebinarsItem webinarsItem) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        item=webinarsItem;
        Bundle arguments = new Bundle();
        arguments.putSerializable("item", webinarsItem);
        fragment.setArguments(arguments);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments override the static field, so each instance shows the item it was built
        // with, even if another newInstance call has run since.
        item = (WebinarsItem) getArguments().getSerializable("item");
        // Paired with the unregister in onDestroy; this library throws if the same object
        // registers twice, so the call belongs in a method that runs once per instance.
        EventBus.getDefault().register(this);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialogTheme);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating a dialog
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().getAttributes().windowAnimations = R.style.MessageDialogTheme;

        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Ends the registration from onCreate; without it the bus keeps a reference to the
        // fragment and keeps calling its handlers.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        downloadDialogView = inflater.inflate(R.layout.dialog_download, container, false);

        cancelLayout = (RelativeLayout)downloadDialogView.findViewById(R.id.layout_cancel);
        urlImage=(ImageView)downloadDialogView.findViewById(R.id.image_url);
        titleText=(TextView)downloadDialogView.findViewById(R.id.text_title);
        kbText=(TextView)downloadDialogView.findViewById(R.id.text_kb);
        progressBar=(ProgressBar)downloadDialogView.findViewById(R.id.progress);
        // The image and title come from the static item, set by newInstance or from the arguments.
        Picasso.with(getActivity()).load(item.image).into(urlImage);
        titleText.setText(""+item.title);


        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes closes this dialog before posting the cancel event; No leaves both
                        // the download and the dialog as they are.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                dismiss();
                                EventBus.getDefault().post(new NewVideoViewWithDownloadActivity.Cancel());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The message and button labels come from the language data for the saved
                // language, with English texts passed alongside; the title stays fixed.
                builder.setMessage(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"cancel","Cancel")).setTitle("ALERT").setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"Yes","Yes"), dialogClickListener)
                        .setNegativeButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),"No","No"), dialogClickListener).show();




            }
        });

        return downloadDialogView;
    }

    /**
     * The bus calls this on the main thread because of its onEventMainThread name. progressBar is
     * null until onCreateView runs, so earlier events are dropped; a value of 42 sets the bar to
     * 42 and the text to 42%.
     */
    public void onEventMainThread(GetProgressEvent progress) {
        if(progressBar!=null) {
            progressBar.setProgress(progress.progress);
            kbText.setText(progress.progress + "%");
        }

    }
    public void onEventMainThread(Complete complete) {
        // The download may end while the screen is in the background, after its state was saved.
        dismissAllowingStateLoss();
    }

    /**
     * The value goes to setProgress unchanged and is shown with a percent sign.
     */
    public static class GetProgressEvent {
        public int progress;
        public GetProgressEvent(int percent){
            progress=percent;
        }
    }
    /**
     * Carries no data; receiving it is the signal that the download ended.
     */
    public static class Complete {
        public Complete(){
        }
    }


}
