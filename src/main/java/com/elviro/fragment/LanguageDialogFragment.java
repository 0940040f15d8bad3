/*
 * Lets the user pick the app language from four fixed labels shown by LanguageAdapter. A row tap
 * arrives as ChooseEvent over EventBus and updates selected and the adapter's static
 * selectedPosition. Confirm stores selected through SessionStore and marks the selector as loaded.
 * Unless the dialog was opened for a first login, confirm also posts ChangeLanguageEvent, which
 * the video list answers by relabelling and reloading. The fragment is registered with the bus
 * from onCreate to onDestroy.
 */
package com.elviro.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.adapter.LanguageAdapter;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialogFragment extends DialogFragment {
    private View languageDialogView;
    private RecyclerView listLanguages;
    private PreCachingLayoutManager layoutManager;
    private List<String> strings = new ArrayList<String>();
    private LanguageAdapter adapter;
    private RelativeLayout chooseLayout;
    /**
     * The label to save on confirm. It starts as the saved language and changes with each row tap.
     */
    private String selected;

    /**
     * Static, and set by newInstance, so the latest newInstance call decides for any dialog
     * instance that is showing.
     */
    public static boolean isFirstLogin;

    public static LanguageDialogFragment newInstance(boolean isFirst) {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        isFirstLogin = isFirst;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so ChooseEvent reaches this dialog only while
        // it exists.
        EventBus.getDefault().register(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.MessageDialogTheme;
        // Back or an outside tap closes the dialog without saving; only the confirm layout stores
        // a choice.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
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
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //UI Initialization
        languageDialogView = inflater.inflate(R.layout.dialog_language_chooser, container, false);

        chooseLayout = (RelativeLayout) languageDialogView.findViewById(R.id.layout_choose);
        listLanguages = (RecyclerView) languageDialogView.findViewById(R.id.list_languages);
        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        listLanguages.setLayoutManager(layoutManager);

        // These labels are compared with equals against the saved language, and other screens
        // compare against the same text. The adapter is created only when the saved language
        // matches one of them. The static selectedPosition marks that row, which is also the
        // choice saved when confirm is pressed before any row is tapped.
        strings.add("English");
        strings.add("Español");
        strings.add("Français");
        strings.add("한국어");
        // With no match, selected stays null and no adapter is attached, so the list shows no
        // rows.
        for (int i = 0; i < strings.size(); i++) {
            if (SessionStore.restoreSavedLanguage(getActivity()).equals(strings.get(i))) {
                LanguageAdapter.selectedPosition = i;
                selected = strings.get(i);
                adapter = new LanguageAdapter(getActivity(), strings);
                listLanguages.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen label is stored before the event is posted, so anything that rereads
                // the saved language on the event sees the new value.
                SessionStore.isSaveLanguage(getActivity(), selected);
                SessionStore.isSaveLanguageSelectorLoaded(getActivity(), true);

                // On first login the language is only stored, and no ChangeLanguageEvent is
                // posted.
                if (!isFirstLogin) {
                    EventBus.getDefault().post(new ChangeLanguageEvent(selected));
                }

                dismiss();
            }
        });

        return languageDialogView;
    }

    /**
     * event.position indexes strings, so it must be between 0 and 3. It relies on the adapter that
     * was created for a matching saved language.
     */
    public void onEventMainThread(ChooseEvent event) {
        selected = strings.get(event.position);
        LanguageAdapter.selectedPosition = event.position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Carries the tapped row index. The field is package-private and read only by the handler
     * above.
     */
    public static class ChooseEvent {
        int position;

        public ChooseEvent(int position) {
            this.position = position;
        }
    }
}
