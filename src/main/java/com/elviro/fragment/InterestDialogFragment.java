/*
 * Modal dialog with a health button and a wealth button. Each button stores the choice with
 * SessionStore.isHealth and posts GuestAreaLogin.GuestChosen, with true for health and false for
 * wealth. Back and outside touches cannot close it, and nothing here dismisses it, so it stays up
 * until something else does.
 */
package com.elviro.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.activity.GuestAreaLogin;
import com.elviro.views.AutoBgButton;

import de.greenrobot.event.EventBus;

public class InterestDialogFragment extends DialogFragment {
    private View interestDialogView;
    private AutoBgButton healthButton, wealthButton;

    public static InterestDialogFragment newInstance() {
        InterestDialogFragment fragment = new InterestDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window animations are taken from the same style resource as the theme.
        dialog.getWindow().getAttributes().windowAnimations = R.style.MessageDialogTheme;
        // Together with the next line, this means the user can leave only by choosing one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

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
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //UI Initialization
        interestDialogView = inflater.inflate(R.layout.dialog_interest, container, false);

        healthButton = (AutoBgButton) interestDialogView.findViewById(R.id.button_health);
        wealthButton = (AutoBgButton) interestDialogView.findViewById(R.id.button_wealth);

        healthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is stored before the event is posted.
                SessionStore.isHealth(getActivity(), true);
                EventBus.getDefault().post(new GuestAreaLogin.GuestChosen(true));
            }
        });

        wealthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the health button, with false stored and posted.
                SessionStore.isHealth(getActivity(), false);
                EventBus.getDefault().post(new GuestAreaLogin.GuestChosen(false));
            }
        });

        return interestDialogView;
    }
}
