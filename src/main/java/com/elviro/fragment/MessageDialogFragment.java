/*
 * Dialog for writing a text message to one contact. newInstance stores the contact and the
 * starting text, and onCreateView shows them. The send button checks the SEND_SMS permission on
 * Android 6.0 and later, then runs sendMessage, which validates the input and the SIM state.
 * Sending is left to the subscriber: the dialog posts a SendMessageEvent, either the
 * ProfileActivityGuest one or the MessageRss one depending on isComingFromProfile, then dismisses
 * itself.
 */
package com.elviro.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.R;
import com.elviro.activity.MessageRss;
import com.elviro.activity.ProfileActivityGuest;
import com.elviro.model.Contact;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

public class MessageDialogFragment extends DialogFragment {
	/**
	 * Static, so it applies to whichever dialog is shown next; each dialog keeps the value it was
	 * made with in its arguments.
	 */
	public static boolean isComingFromProfile = false;
    private View messageDialogView;
    /**
     * Static: each newInstance call, and each recreated dialog, replaces the contact seen by every
     * instance.
     */
    public static Contact contact;
    /**
     * Starting text for the edit field; only newInstance sets it, and it is not stored in the
     * arguments.
     */
    private String message;
    private EditText messageEdit;
    private RelativeLayout closeLayout;
    private RelativeLayout sendLayout;
    private TextView contactText;

    public static MessageDialogFragment newInstance(Contact c, String msg) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        contact = c;
        fragment.message = msg;
        // Also kept in the arguments, which a dialog recreated by the framework after a rotation
        // or a restart gets back, unlike the statics. The typed text comes back with the
        // dialog's saved state.
        Bundle arguments = new Bundle();
        arguments.putSerializable("contact", c);
        arguments.putBoolean("fromProfile", isComingFromProfile);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments back resets both statics to this dialog's own values, so they stay
        // correct after the framework recreates it. getArguments is non-null only for instances
        // built by newInstance.
        contact = (Contact) getArguments().getSerializable("contact");
        isComingFromProfile = getArguments().getBoolean("fromProfile");
        // STYLE_NO_TITLE removes the dialog's title area, and the theme supplies the look.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialogTheme);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    	// The window's enter and exit animations are taken from the same style resource as the
    	// theme.
    	lp.windowAnimations = R.style.MessageDialogTheme;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting here means the next dialog is treated as non-profile unless the caller sets
        // the flag again before newInstance.
        isComingFromProfile = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageDialogView = inflater.inflate(R.layout.dialog_message_box, container, false);
        closeLayout = (RelativeLayout)messageDialogView.findViewById(R.id.layout_close);
        sendLayout = (RelativeLayout)messageDialogView.findViewById(R.id.layout_send);
        contactText = (TextView)messageDialogView.findViewById(R.id.text_contact);
        messageEdit = (EditText) messageDialogView.findViewById(R.id.edit_message);
        if(contact != null){
            // Concatenating with an empty string turns the name into text for setText.
            contactText.setText(""+contact.name);
        }
        messageEdit.setText(""+message);
        // Puts the cursor after the prefilled text so typing continues from its end.
        messageEdit.setSelection(messageEdit.getText().length());
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // up to android 5.1 (api 22) there are no runtime permissions,
                // so sendMessage() is called directly; otherwise check whether the
                // SEND_SMS permission has been granted first
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) {
                    sendMessage();
                }
                else if(getActivity().checkSelfPermission(Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED){
                    // Need to request permission
                    String[] permissionRequest = {Manifest.permission.SEND_SMS};
                    // Request code 1 is matched in onRequestPermissionsResult, which calls
                    // sendMessage once the permission is granted.
                    requestPermissions(permissionRequest,1);
                }
                else {
                    sendMessage();
                }

            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return messageDialogView;
    }

    private void displayAlert() {
    	new AlertDialog.Builder(getActivity())
        .setMessage("Not Yet Implemented")
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
		
	}

	/**
	 * The recipient is the contact's name when the dialog was opened from a profile, and its
	 * number otherwise, with all whitespace removed. For example, "+1 555 010 2030" becomes
	 * "+15550102030". Both the recipient and the message must be non-empty.
	 */
	private void sendMessage() {
        String name = "";
        if (isComingFromProfile) {
        	if(contact.name != null){
                name = contact.name.replaceAll("\\s+","");
            }
        } else {
        	if (contact.number != null) {
        		name = contact.number.replaceAll("\\s+","");
        	}
        }
        String msg = messageEdit.getText().toString();
        if (name.length() > 0 && msg.length() > 0) {
			TelephonyManager tpManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	        int simStatus = tpManager.getSimState();
	        // Only SIM_STATE_READY posts the event and closes the dialog. The listed error states
	        // show a toast, and any state not listed does nothing.
	        switch(simStatus){
	        case TelephonyManager.SIM_STATE_ABSENT :
	        	Toast.makeText(getActivity(), "Sim State Absent", Toast.LENGTH_SHORT).show();
	        	break;
	        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
	        	Toast.makeText(getActivity(), "Network Locked", Toast.LENGTH_SHORT).show();
	        	break;
	        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	        	Toast.makeText(getActivity(), "Pin Required.", Toast.LENGTH_SHORT).show();
	        	break;
	        case TelephonyManager.SIM_STATE_PUK_REQUIRED :
	        	Toast.makeText(getActivity(), "PUK Required", Toast.LENGTH_SHORT).show();
	        	break;
	        case TelephonyManager.SIM_STATE_READY:
	        	if (isComingFromProfile) {
	                // The dialog sends nothing itself; it hands the recipient and text to whatever
	                // subscribes to the event type.
	                EventBus.getDefault().post(new ProfileActivityGuest.SendMessageEvent(name, msg));
	                dismiss();
	            } else {
	                EventBus.getDefault().post(new MessageRss.SendMessageEvent(name, msg));
	                dismiss();
	            }
	        	break;
	        case TelephonyManager.SIM_STATE_UNKNOWN:
	        	Toast.makeText(getActivity(), "Unknown", Toast.LENGTH_SHORT).show();
	        	break;
	        }
        } else {
            Toast.makeText(getActivity(), "Please enter both phone number and message.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permission,
                                           int[] grantResult)
    {
        switch (requestCode) {
            case 1: {
                // an interrupted request delivers empty results
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED)
                    sendMessage();
                else
                    NetUtils.showAlert(getActivity(), "ALERT", "Please allow send sms permission!");
                break;
            }

            default:
                // Request codes other than 1 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permission, grantResult);
                break;
        }
    }

}
