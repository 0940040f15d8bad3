/*
 * Lets the user type a custom message for one contact and stores it in the local cache of custom
 * messages. newInstance keeps the contact in a static field, and the send button reads it to tag
 * the message. Sending requires non-empty text; it puts the message at the front of the cached
 * list, saves the whole list back, posts a refresh event for the message screen and closes the
 * dialog. The close area, the back key and touches outside discard the text.
 */
package com.elviro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.activity.MessageRss;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.MessageRssItem;
import com.elviro.model.MessageRssItemData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CustomMessageDialogFragment extends DialogFragment {
    /**
     * Static, so whichever contact the last newInstance call passed is the one a sent message is
     * tagged with.
     */
    public static Contact contact;
    private View customMessageDialogView;
    private RelativeLayout closeLayout;
    private RelativeLayout sendLayout;
    private EditText messageEdit;
    public static CustomMessageDialogFragment newInstance(Contact contacts) {
        CustomMessageDialogFragment xFragment = new CustomMessageDialogFragment();
        contact=contacts;
        return xFragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        customMessageDialogView = inflater.inflate(R.layout.dialog_custom_message_box, container, false);
        closeLayout=(RelativeLayout)customMessageDialogView.findViewById(R.id.layout_close);
        sendLayout=(RelativeLayout)customMessageDialogView.findViewById(R.id.layout_send);
        messageEdit=(EditText)customMessageDialogView.findViewById(R.id.edit_message);

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the empty string is rejected, so text made of spaces passes. The warning
                // has a single OK button and cannot be cancelled any other way, and the return
                // keeps this dialog open with its text.
                if(TextUtils.isEmpty(messageEdit.getText().toString())){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please put a message")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    return;
                }
                ArrayList<MessageRssItem> myData = new ArrayList<>();
                // A null result means nothing is cached yet, so the list starts empty; otherwise
                // the stored list is reused and extended.
                MessageRssItemData messageRssItemDataCustom= CacheDB.restoreCustomMessages(getActivity());
                if(messageRssItemDataCustom!=null){
                    myData=messageRssItemDataCustom.data;
                }

                MessageRssItem message=new MessageRssItem();
                message.description=messageEdit.getText().toString();
                message.contactID=contact.id;
                // Inserted at index 0, so the cached list runs newest first: with two messages
                // stored, the new one lands in front of both and the list grows to three.
                myData.add(0, message);
                MessageRssItemData xMessageRssItemData=new MessageRssItemData();
                xMessageRssItemData.data=myData;
                // The full list is written back, replacing what was stored.
                CacheDB.saveAllCustomMessages(xMessageRssItemData,getActivity());

                // Posted after the save, so a subscriber that reloads the cache on this event
                // finds the new message.
                EventBus.getDefault().post(new MessageRss.RefreshData());


                dismiss();


            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return customMessageDialogView;
    }







}
