/*
 * Collects a name and phone number, asks whether the new contact is a customer or a business
 * contact, and sends it to the server off the main thread. A click builds the Contact and posts an
 * AddContactRequest on the default EventBus. onEventAsync makes the API call, and
 * onEventMainThread handles the AddContactResult. On success the contact is handed to one of two
 * member screens by event, and this screen closes.
 */
package com.elviro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Contact;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

public class AddNewContactActivity extends BaseActivity {

    private RelativeLayout backToGuest;
    private RelativeLayout addLayout;
    private EditText numberEdit;
    private EditText nameEdit;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_add_new_contact);

        // Without this registration neither onEventAsync nor onEventMainThread receives events,
        // and the request posted from the type popup is never handled here.
        EventBus.getDefault().register(this);

        backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
        addLayout = (RelativeLayout) this.findViewById(R.id.layout_add);
        numberEdit = (EditText) this.findViewById(R.id.edit_number);
        nameEdit = (EditText) this.findViewById(R.id.edit_name);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewContactActivity.this.finish();
                AddNewContactActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are required. An empty name or number shows an alert with text
                // looked up for the saved language, then returns before any Contact is built.
                if (TextUtils.isEmpty(nameEdit.getText().toString()) ||
                        TextUtils.isEmpty(numberEdit.getText().toString())) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(AddNewContactActivity.this);
                    adb.setMessage(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(AddNewContactActivity.this),
                            "pleaseenternumberorname", "Please enter a Name and Phone!")).setCancelable(false)
                            .setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(AddNewContactActivity.this),
                                    "ok", "OK"),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog ad = adb.create();
                    ad.show();

                    return;

                }

                final Contact contact = new Contact();
                // The id is the current time in milliseconds as a string, so only contacts added
                // in different milliseconds get different ids. The status starts as ALL and is
                // replaced with CUSTOMER or ACTIVE once the server returns a connection id.
                contact.id = String.valueOf(System.currentTimeMillis());
                contact.name = nameEdit.getText().toString();
                contact.imageUrl = null;
                contact.status = "ALL";
                contact.number = numberEdit.getText().toString();

                hideKeyboard();

                // Let the user choose whether the new contact is a customer or a business contact
                final Dialog popupDialog = new Dialog(AddNewContactActivity.this, R.style.AlertBox);
                popupDialog.setContentView(R.layout.add_new);
                popupDialog.setCancelable(false);
                // Touching outside the popup dismisses it without posting a request, and the typed
                // name and number stay in place.
                popupDialog.setCanceledOnTouchOutside(true);
                // ColorDrawable(0) is fully transparent, so only the popup layout's own background
                // shows.
                ColorDrawable dialogColor = new ColorDrawable(0);
                popupDialog.getWindow().setBackgroundDrawable(dialogColor);

                RelativeLayout customerLayout = (RelativeLayout) popupDialog.findViewById(R.id.layout_customer);
                RelativeLayout businessLayout = (RelativeLayout) popupDialog.findViewById(R.id.layout_business);


                customerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        popupDialog.dismiss();

                        // The two options differ only in the isCustomer flag of the request. The
                        // indeterminate dialog stays up until onEventMainThread or onDestroy
                        // dismisses it.
                        progressDialog = ProgressDialog.show(AddNewContactActivity.this,"","Adding contact...",true);
                        EventBus.getDefault().post(new AddContactRequest(contact,true));

                    }
                });

                businessLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        popupDialog.dismiss();

                        progressDialog = ProgressDialog.show(AddNewContactActivity.this,"","Adding contact...",true);
                        EventBus.getDefault().post(new AddContactRequest(contact,false));

                    }
                });

                popupDialog.show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A dialog still showing would leak its window with this screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * EventBus runs this on a background thread, so the blocking API call stays off the UI thread.
     * It reads the logged-in user's repId, so Shared.loginUser must be set. request.position is 0
     * here because the constructor never sets it.
     */
    public void onEventAsync(AddContactRequest request){
        ProspectorAPI.addActiveContact(this,request.contact,Shared.loginUser.repId,request.position,true,request.isCustomer,false);
    }

    public void onEventMainThread(AddContactResult result){
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // A non-null connID means the server added the contact. For example, isCustomer true
        // copies connID into CONNid and sets status to CUSTOMER before the contact is passed on.
        if (result.connID!=null) {
            result.contact.CONNid = result.connID;
            if (result.isCustomer){
                result.contact.status = "CUSTOMER";
            }
            else {
                result.contact.status = "ACTIVE";
            }
            // The fromMemberMore intent extra picks the receiver: true sends to
            // NewMemberAreaActivity, while false or a missing extra sends to MemberAreaProspector.
            if (getIntent().getBooleanExtra("fromMemberMore",false)){
                EventBus.getDefault().post(new NewMemberAreaActivity.TriggerActiveContact(result.contact,result.isCustomer));
            }
            else {
                EventBus.getDefault().post(new MemberAreaProspector.TriggerActiveContact(result.contact,result.isCustomer));
            }
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
        else {
            // On failure the screen stays open with its fields filled, so the user can tap add
            // again.
            NetUtils.showAlert(this,"Error","Please try again");
        }
    }

    public static class AddContactRequest{
        public Contact contact;
        public int position;
        public boolean isCustomer=false;

        public AddContactRequest(Contact contact,boolean isCustomer){
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * Carries the contact and its type back with the server's connection id, so the main-thread
     * handler needs nothing from the request.
     */
    public static class AddContactResult{

        public String connID;
        public Contact contact;
        public int position;
        public boolean isCustomer=false;

        public AddContactResult(Contact contact,int position,String connID,boolean isCustomer){
            this.connID = connID;
            this.position = position;
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
    }
}
