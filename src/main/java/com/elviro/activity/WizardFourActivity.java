/*
 * Drives the contacts step of a setup wizard. It reads the phone's contacts that have a number,
 * merges them with the cached contact list, shows them in a searchable list and lets the user turn
 * contacts into customers through the server. Slow work goes over the default EventBus: loading is
 * posted as LoadContactsFromBackground, read on a background thread and answered with a result
 * event handled on the main thread. totalContacts holds the full merged cache and allContacts the
 * rows the step counts. The Next arrow opens step five once countCustomers reaches 5, and the
 * activity is registered on the bus only between onCreate and onDestroy.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.NewCustomerContactStep4Adapter;
import com.elviro.api.AppInstallAPI;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.NetUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WizardFourActivity extends BaseActivity {

    private PreCachingLayoutManager layoutManager;
    /**
     * True while the list shows a filtered copy from the search box; set by the watcher and the
     * cancel button, and read after a contact is converted so the full list can be bound again.
     */
    private boolean isFromSearch;

    /**
     * Rebuilds the list on every keystroke: an empty box binds allContacts again, otherwise a new
     * adapter is bound to the contacts whose name contains the query, ignoring case, and contacts
     * with a null name never match; for example "an" keeps "Anna" and "Dan" but not "Bob".
     */
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dummyAllList = new ArrayList<>();
            dummyAllList.clear();
            if (searchEdit.getText().toString().isEmpty()) {
                isFromSearch = false;
                adapter = new NewCustomerContactStep4Adapter(WizardFourActivity.this, allContacts);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                isFromSearch = true;
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i).name != null) {
                        if (allContacts.get(i).name.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                            dummyAllList.add(allContacts.get(i));
                        }
                    }
                }
                adapter = new NewCustomerContactStep4Adapter(WizardFourActivity.this, dummyAllList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private RelativeLayout backLayout, cancelLayout, nextLayout;
    private ImageView nextImage;
    private RecyclerView listView;
    private EditText searchEdit;
    private NewCustomerContactStep4Adapter adapter;
    /**
     * Rows the step shows and counts: contacts with status ALL plus customers made in this wizard;
     * separateContacts clears and refills this same list.
     */
    private ArrayList<Contact> allContacts = new ArrayList<>();
    /**
     * Full merged contact list, including cached entries no longer on the phone; this is the list
     * written back to CacheDB.
     */
    private ArrayList<Contact> totalContacts = new ArrayList<>();
    /**
     * Filtered rows shown while a search is active; rebuilt from scratch on each text change.
     */
    private ArrayList<Contact> dummyAllList = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_3);
        // Restored here because the add-contact request later reads the rep id from
        // Shared.loginUser.
        Shared.loginUser = SessionStore.restoreFusionUser(this);
        EventBus.getDefault().register(WizardFourActivity.this);

        // The previous step sets this flag when it advances, so the server hears that the step was
        // finished; the post comes after registering above, so onEventAsync(StepDone) on this
        // activity receives it.
        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }

        nextImage = (ImageView) findViewById(R.id.image_next);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        listView = (RecyclerView) findViewById(R.id.list_view);

        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        listView.setLayoutManager(layoutManager);

        String currentLang = SessionStore.restoreSavedLanguage(this);
        searchEdit.setHint(LanguageJsonExtractor.getMessage(currentLang, "search", "Search"));

        // Starts bound to the still-empty allContacts; rows appear once the background load
        // finishes and saveAndCheckContacts refills that list.
        adapter = new NewCustomerContactStep4Adapter(this, allContacts);
        listView.setAdapter(adapter);
        searchEdit.addTextChangedListener(watcher);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromSearch = false;
                hideKeyboard();
                // Clearing the text fires the watcher with an empty box, which binds the full
                // allContacts list again.
                searchEdit.setText("");
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step five is reachable only with five wizard customers, or when every shown
                // contact already is one (see countCustomers); the stored done flag lets a later
                // justGo launch skip this step.
                if (countCustomers() >= 5) {
                    SessionStore.isWizardStepFourDone(WizardFourActivity.this, true);
                    Intent intent = new Intent(WizardFourActivity.this, WizardFiveActivity.class);
                    intent.putExtra("stepDone", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        // Loading starts now or, on newer Android versions without the grant, from
        // onRequestPermissionsResult.
        checkIfContactsIsAllowed();

        // Forwards straight to step five when this step was completed before; this activity stays
        // below it on the back stack, so Back returns here.
        if (getIntent().getBooleanExtra("justGo", false)) {
            if (SessionStore.restoreIsWizardStepFourDone(WizardFourActivity.this)) {
                Intent intent = new Intent(this, WizardFiveActivity.class);
                intent.putExtra("justGo", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Counts rows in allContacts that are selected, added through the wizard and have status
     * CUSTOMER. When the count equals the list size the result is forced to 5 so the Next check
     * passes: 3 rows all converted give 5, 3 rows with 2 converted give 2, and an empty list gives
     * 0 == 0 and so 5.
     */
    public int countCustomers() {
        int count = 0;
        for (int i = 0; i < allContacts.size(); i++) {
            if (allContacts.get(i).isSelected && allContacts.get(i).FromWizard) {
                if (allContacts.get(i).status.equals("CUSTOMER")) {
                    count += 1;
                }
            }
        }
        if (allContacts.size() == count) {
            count = 5;
        }
        return count;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one used by checkIfContactsIsAllowed; a denial only shows an
            // alert and leaves the list empty.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts();
                } else {
                    NetUtils.showAlert(this, "ALERT", "Please allow read contacts permission!");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void checkIfContactsIsAllowed() {
        // Android 5.1 and below grant READ_CONTACTS at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            loadContacts();
        } else {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                loadContacts();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Shows a blocking progress dialog and hands the read to a background thread through
     * onEventAsync(LoadContactsFromBackground); the result handler dismisses the dialog.
     */
    public void loadContacts() {
        progressDialog = ProgressDialog.show(this, "", "Please wait while we load your contacts..", true);
        EventBus.getDefault().post(new LoadContactsFromBackground());
    }

    /**
     * Method for extracting phone numbers from contacts
     */
    public void readContacts() {
        // Runs on an EventBus background thread. Only contacts flagged with a phone number are
        // read, each with status ALL. The phone query loops over all of a contact's numbers but
        // each pass overwrites number and mobileType, so the last row wins: if rows come back as
        // home then mobile, the contact keeps the mobile number and "mobile".
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        ArrayList<Contact> contacts = new ArrayList<>();

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    //get data

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String imageUrl = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                    Contact contact = new Contact();
                    contact.id = id;
                    contact.name = name;
                    contact.imageUrl = imageUrl;
                    contact.status = "ALL";

                    // Query and loop for every phone number of the contact

                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                            null);

                    contact.number = "";
                    while (pCur.moveToNext()) {
                        String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        if (type != ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            contact.mobileType = "notmobile";
                        } else {
                            contact.mobileType = "mobile";
                        }
                        contact.number = phoneNumber;
                    }
                    pCur.close();

                    // A contact whose phone query returned no rows still has the empty number set
                    // above and is dropped.
                    if (!contact.number.isEmpty()) {
                        contacts.add(contact);
                    }
                }
            }
        }
        cur.close();
        // The list goes back to the main thread inside the result event; no view is touched on
        // this thread.
        EventBus.getDefault().post(new LoadContactsFromBackgroundResult(contacts));
    }

    public void onEventMainThread(LoadContactsFromBackgroundResult event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // An empty read leaves the current list and cache unchanged.
        if (event.contacts.size() != 0) {
            saveAndCheckContacts(event.contacts);
        }
    }

    /**
     * Merges the given contacts into the cached list, saves it and filters it
     *
     * @param contacts contacts read from the phone
     */
    public void saveAndCheckContacts(ArrayList<Contact> contacts) {
        // Starts from the cached list, or from an empty one when nothing is cached.
        ContactsData data = CacheDB.restoreAllContacts(this);
        totalContacts = new ArrayList<>();
        if (data != null) {
            totalContacts = data.data;
        }

        int contactsSize = contacts.size();
        // Merges by id: a cached contact with the same id takes the phone's name, number and photo
        // but keeps its status, wizard and selection flags; a phone contact not in the cache is
        // inserted at the front with status ALL. Cached contacts missing from the phone stay in
        // the list.
        for (int i = 0; i < contactsSize; i++) {
            boolean isFound = false;
            for (int j = 0; j < totalContacts.size(); j++) {
                if (totalContacts.get(j).id.equals(contacts.get(i).id)) {
                    totalContacts.get(j).name = contacts.get(i).name;
                    totalContacts.get(j).id = contacts.get(i).id;
                    totalContacts.get(j).number = contacts.get(i).number;
                    totalContacts.get(j).imageUrl = contacts.get(i).imageUrl;
                    isFound = true;
                }
            }
            if (!isFound) {
                totalContacts.add(0, contacts.get(i));
            }
        }

        try {
            // Orders by name ignoring case; any exception from the comparison is swallowed and
            // saving still goes ahead.
            Collections.sort(totalContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
            });
        } catch (Exception e) {
        }


        ContactsData res = new ContactsData();
        res.data = totalContacts;
        // The merged list is saved before filtering, so the cache holds every contact, not only
        // the rows shown.
        CacheDB.saveAllContacts(res, WizardFourActivity.this);

        separateContacts(totalContacts);
        adapter.notifyDataSetChanged();
    }

    private void separateContacts(ArrayList<Contact> contacts) {
        // Clears and refills this list object rather than replacing it, since the adapter built in
        // onCreate was given this instance.
        allContacts.clear();
        for (int i = 0; i < contacts.size(); i++) {
            // Contacts with any other status, and customers not added through the wizard, are left
            // out of the step.
            if (contacts.get(i).status.equals("ALL")) {
                allContacts.add(contacts.get(i));
            } else if (contacts.get(i).status.equals("CUSTOMER") && contacts.get(i).FromWizard) {
                allContacts.add(contacts.get(i));
            }
        }

        // Green arrow when Next would be accepted, red otherwise; both follow the same
        // countCustomers rule as the click handler.
        if (countCustomers() >= 5) {
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        } else {
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }


    /**
     * All event bus stuff
     */

    public void onEventAsync(LoadContactsFromBackground event) {
        // EventBus calls this on a background thread, which keeps the contacts queries off the
        // main thread.
        readContacts();
    }

    public void onEventAsync(AddContactRequest event) {
        // Network call on a background thread; the AddContactRequest constructor never sets
        // position, so 0 is passed here.
        ProspectorAPI.addCustomerContact(this, event.contact, Shared.loginUser.repId, event.position, false);
    }

    public void onEventMainThread(AddContactResult event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A non-null connection id means the contact was accepted and it is marked as a selected
        // wizard customer; a null id only shows an error and changes nothing.
        if (event.connID != null) {
            event.contact.CONNid = event.connID;
            event.contact.status = "CUSTOMER";
            event.contact.FromWizard = true;
            event.contact.isSelected = true;
            // After a conversion from search results the full list is bound again, while the
            // search text stays in the box.
            if (isFromSearch) {
                adapter = new NewCustomerContactStep4Adapter(this, allContacts);
                listView.setAdapter(adapter);
            }

            if (countCustomers() >= 5) {
                nextImage.setBackgroundResource(R.drawable.icon_green_right);
            } else {
                nextImage.setBackgroundResource(R.drawable.icon_red_right);
            }
            // Copies the customer state into totalContacts and saves the cache, so the conversion
            // survives the next merge.
            reProcessCustomerContacts(true);
            adapter.notifyDataSetChanged();
        } else {
            NetUtils.showAlert(this, "Error", "Please try again");
        }
    }

    /**
     * For each entry in totalContacts, finds the first row in allContacts with the same id and
     * status CUSTOMER, copies that status and sets FromWizard and isSelected to isChecked; entries
     * without such a row are left as they are. Then saves the whole list. Cost grows with the
     * product of the two list sizes.
     */
    private void reProcessCustomerContacts(boolean isChecked) {
        int totalSize = totalContacts.size();
        for (int i = 0; i < totalSize; i++) {
            for (int j = 0; j < allContacts.size(); j++) {
                if (allContacts.get(j).id.equals(totalContacts.get(i).id)) {
                    if (allContacts.get(j).status.equals("CUSTOMER")) {
                        totalContacts.get(i).status = "CUSTOMER";
                        totalContacts.get(i).FromWizard = isChecked;
                        totalContacts.get(i).isSelected = isChecked;
                        totalContacts.set(i, totalContacts.get(i));
                        break;
                    }
                }
            }
        }
        ContactsData res = new ContactsData();
        res.data = totalContacts;
        CacheDB.saveAllContacts(res, WizardFourActivity.this);
    }

    public void onEventMainThread(Refresh event) {
        // Reads the phone contacts again without showing a new progress dialog; the result handler
        // still dismisses the dialog last shown, if it is up.
        EventBus.getDefault().post(new LoadContactsFromBackground());
    }

    public void onEventMainThread(SelectContactEvent event) {
        hideKeyboard();
        // The dialog stays up until AddContactResult or DismissDialog arrives; only the contact is
        // passed on, not the event's position.
        progressDialog = ProgressDialog.show(this, "", "Moving contact to Customer....", true);
        EventBus.getDefault().post(new AddContactRequest(event.contact));
    }

    public void onEventMainThread(DismissDialog event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onEventAsync(StepDone event) {
        // Runs on a background thread and reports the finished step to the server with the fixed
        // value "3.5".
        AppInstallAPI.postFinishSteps(this, "3.5");
    }

    public class StepDone {
    }

    public static class Refresh {
    }

    /**
     * Result of converting a contact; a null connID marks failure.
     */
    public static class AddContactResult {
        public Contact contact;
        public int position;
        public String connID;

        public AddContactResult(Contact contact, int position, String connID) {
            this.connID = connID;
            this.position = position;
            this.contact = contact;
        }
    }

    public static class AddContactRequest {
        public Contact contact;
        public int position;

        public AddContactRequest(Contact c) {
            this.contact = c;
        }
    }

    public static class SelectContactEvent {
        public Contact contact;
        public int position;

        public SelectContactEvent(int position, Contact contact) {
            this.position = position;
            this.contact = contact;
        }
    }

    public static class DismissDialog {
    }

    public class LoadContactsFromBackground {
    }

    public class LoadContactsFromBackgroundResult {
        public ArrayList<Contact> contacts = new ArrayList<>();

        public LoadContactsFromBackgroundResult(ArrayList<Contact> contacts) {
            this.contacts = contacts;
        }
    }

}
