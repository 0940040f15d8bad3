/*
 * Shows the wizard step where the user picks device contacts to become ACTIVE business contacts,
 * enabling the next step once enough are chosen. After the READ_CONTACTS check, device contacts
 * that have a phone number are read on an EventBus background thread. They are merged by id into
 * the CacheDB snapshot, sorted by name, saved, and filtered into allContacts for the adapter. A
 * SelectContactEvent shows a progress dialog and sends AddContactRequest to a background handler
 * that calls ProspectorAPI. When an AddContactResult arrives, the contact is marked ACTIVE and
 * persisted. A TextWatcher switches the adapter between allContacts and a filtered copy, and
 * StepDone reports progress in the background.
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
import com.elviro.adapter.NewCustomerContactStep6Adapter;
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

/**
 * Prospecting New Customer - Step 5 Activity.
 */
public class WizardSixActivity extends BaseActivity {

    /**
     * Next Button
     */
    private RelativeLayout nextLayout;

    /**
     * Next image
     */
    private ImageView nextImage;

    /**
     * Back Button
     */
    private RelativeLayout backLayout;

    /**
     * Edit Text for search string.
     */
    private EditText searchEdit;

    /**
     * Cancel Layout in search mode.
     */
    private RelativeLayout cancelLayout;

    /**
     * Recyclerview
     */
    private RecyclerView listView;

    /**
     * Adapter for recyclerview
     */
    private NewCustomerContactStep6Adapter adapter;

    /**
     * LayoutManager for recyclerview
     */
    private PreCachingLayoutManager layoutManager;

    /**
     * ProgressDialog when fetching data in background.
     */
    private ProgressDialog progressDialog;

    /**
     * List of all customer contacts.
     */
    private ArrayList<Contact> allContacts = new ArrayList<Contact>();

    /**
     * List of all cached contacts.
     */
    private ArrayList<Contact> totalContacts = new ArrayList<Contact>();

    /**
     * List of all contact in search mode.
     */
    private ArrayList<Contact> dummyAllList = new ArrayList<Contact>();

    /**
     * Flag when in search mode.
     */
    private boolean isFromSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent this layout from overdrawing.
        getWindow().setBackgroundDrawable(null);

        // Initialize layout.
        setContentView(R.layout.activity_wizard_level_5);
        // Registration must come before the StepDone post below so this activity's
        // onEventAsync(StepDone) receives it.
        EventBus.getDefault().register(this);

        // Get all initial views.
        if(getIntent().getBooleanExtra("stepDone", false)){
            // WizardFive-style chaining: the previous step passes stepDone, and this posts a
            // background report that step "5" is finished.
            EventBus.getDefault().post(new WizardSixActivity.StepDone());
        }
        nextImage = (ImageView)findViewById(R.id.image_next);
        backLayout = (RelativeLayout)findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout)findViewById(R.id.layout_next);
        cancelLayout = (RelativeLayout)findViewById(R.id.layout_cancel);
        searchEdit = (EditText)findViewById(R.id.edit_search);
        listView = (RecyclerView)findViewById(R.id.list_view);

        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        listView.setLayoutManager(layoutManager);

        // The hint text is looked up for the saved language, with "Search" as the fallback.
        searchEdit.setHint(LanguageJsonExtractor.getMessage(
                SessionStore.restoreSavedLanguage(this),
                "search",
                "Search"));

        // Initialize adapter with empty list.
        adapter = new NewCustomerContactStep6Adapter(this, allContacts);
        // The adapter holds the same allContacts object, which separateContacts clears and refills
        // in place.
        listView.setAdapter(adapter);

        // Set or Remove watcher when search text is changed.
        searchEdit.addTextChangedListener(watcher);

        // Clearing the text fires the watcher's empty-text branch, which restores the adapter over
        // allContacts.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromSearch = false;
                hideKeyboard();
                searchEdit.setText("");
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the count: five selected active contacts, or every listed contact
                // selected, which countCustomers reports as 5.
                if(countCustomers() >= 5){
                    SessionStore.isWizardStepSixDone(WizardSixActivity.this, true);
                    Intent intent = new Intent(WizardSixActivity.this, WizardSevenActivity.class);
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

        /**
         * Step 5: Load contacts.
         */
        checkIfContactsIsAllowed();

        // With justGo set and this step already recorded as done, the wizard moves straight on to
        // the next step.
        if(getIntent().getBooleanExtra("justGo", false)
                && SessionStore.restoreIsWizardStepSixDone(this)){
            Intent intent = new Intent(this, WizardSevenActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Step 5: Return number of customers.
     */
    public int countCustomers(){
        // Counts contacts that are selected, from the wizard and ACTIVE; allContacts also holds
        // the "ALL" device contacts. Example: 20 listed with 2 such returns 2; 3 listed, all
        // selected and active, returns 5; an empty list also returns 5.
        int count = 0;
        for(int i = 0, len = allContacts.size(); i < len; i++){
            if(allContacts.get(i).isSelected
                && allContacts.get(i).FromWizard
                    && allContacts.get(i).status.equals("ACTIVE")){
                count += 1;
            }
        }
        return allContacts.size() == count ? 5 : count;
    }

    /**
     * Code 1 is the one used by checkIfContactsIsAllowed, and other codes go to the superclass. An
     * empty result array, as with a cancelled request, or a denial shows an alert and loads
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 1 is the contacts permission request.
        if(requestCode != 1){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED){
            loadContacts();
        }else{
            NetUtils.showAlert(this, "ALERT", "Please allow read contacts permission!");
        }
    }

    /**
     * Validate android phone if contacts are permitted.
     */
    public void checkIfContactsIsAllowed(){

        // Up to API 22 dangerous permissions are granted at install time, so contacts can be read
        // without a runtime request.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            loadContacts();
        }else{
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back later in onRequestPermissionsResult with request code 1,
                // which then calls loadContacts.
                requestPermissions(
                        new String[] { Manifest.permission.READ_CONTACTS },
                        1);
            } else {
                // Contacts is allowed by user.
                loadContacts();
            }
        }
    }

    @Override
    protected void onDestroy(){
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Launch Progress dialog and start load contacts in background.
     */
    public void loadContacts(){
        // This dialog is dismissed by the LoadContactsFromBackgroundResult handler once reading
        // finishes.
        progressDialog = ProgressDialog.show(this, "", "Please wait while we load your contacts..", true);
        // Posting makes onEventAsync(LoadContactsFromBackground) run readContacts off the main
        // thread, since it queries the contacts provider once per contact.
        EventBus.getDefault().post(new LoadContactsFromBackground());
    }

    /**
     * Step 5: Read device contacts. This is called from background.
     */
    public void readContacts(){

        // Queries every contact and keeps those whose HAS_PHONE_NUMBER is above 0. For each one it
        // runs a second query over that contact's phone rows.
        ArrayList<Contact> deviceResultList = new ArrayList<Contact>();

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                if (Integer.parseInt(cur.getString(cur.getColumnIndex
                        (ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String image = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    Contact contact = new Contact();
                    contact.id = id;
                    contact.name = name;
                    contact.imageUrl = image;
                    // "ALL" marks a device contact that has not been made active; separateContacts
                    // lists these alongside active wizard contacts.
                    contact.status = "ALL";

                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Starting empty means a contact whose phone query returns no rows is dropped
                    // by the isEmpty check below.
                    contact.number = "";

                    // When a contact has several numbers, the last phone row decides both number
                    // and mobileType.
                    while (pCur.moveToNext()) {
                        String value = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (type != ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            contact.mobileType = "notmobile";
                        } else {
                            contact.mobileType = "mobile";
                        }
                        contact.number = value;
                    }
                    pCur.close();
                    if(!contact.number.isEmpty()) {
                        // Contact has a phone number.
                        deviceResultList.add(contact);
                    }
                }
            }
        }
        cur.close();
        // The result goes to the main-thread handler, which dismisses the dialog and merges the
        // list.
        EventBus.getDefault().post(new LoadContactsFromBackgroundResult(deviceResultList));
    }

    /**
     * Step 5: Check if 0 content contacts or not. If not save and check them.
     */
    public void onEventMainThread(LoadContactsFromBackgroundResult result){
        if(progressDialog.isShowing()){ progressDialog.dismiss(); }
        // An empty device list leaves allContacts, the cache and the arrow unchanged.
        if(result.contacts.size() != 0){
            saveAndCheckContacts(result.contacts);
        }
    }

    /**
     * Step 5: Recheck and save all contacts in local db.
     */
    public void saveAndCheckContacts(ArrayList<Contact> deviceResultList) {

        // Merges device contacts into the cached list by id. Matching cached entries keep their
        // status and flags and get a fresh name, number and image. Unmatched device contacts are
        // added with status "ALL". Cached contacts missing from the device stay in the list.
        ContactsData contactsData = CacheDB.restoreAllContacts(this);
        totalContacts = new ArrayList<Contact>();
        if(contactsData != null){
            totalContacts = contactsData.data;
        }

        boolean found;

        for(int i = 0, len = deviceResultList.size(); i < len; i++) {
            found = false;
            for(int j = 0; j < totalContacts.size(); j++) {
                if(totalContacts.get(j).id.equals(deviceResultList.get(i).id)){
                    totalContacts.get(j).name = deviceResultList.get(i).name;
                    totalContacts.get(j).id = deviceResultList.get(i).id;
                    totalContacts.get(j).number = deviceResultList.get(i).number;
                    totalContacts.get(j).imageUrl = deviceResultList.get(i).imageUrl;
                    found = true;
                }
            }
            if(!found){
                // Insertion position does not matter, because the sort below reorders the whole
                // list.
                totalContacts.add(0, deviceResultList.get(i));
            }
        }

        // Case-insensitive sort by name. Any exception, such as from a contact without a name, is
        // swallowed, and the list is still saved and shown.
        try{
            Collections.sort(totalContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact contact1, Contact contact2) {
                    return contact1.name.compareToIgnoreCase(contact2.name);
                }
            });
        }catch (Exception ex){

        }

        ContactsData contactsData1 = new ContactsData();
        contactsData1.data = totalContacts;
        // Saved before filtering, so the merged list in CacheDB is what the next step and later
        // reloads read.
        CacheDB.saveAllContacts(contactsData1, this);
        separateContacts(totalContacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Step 5: Separate contacts.
     */
    private void separateContacts(ArrayList<Contact> totalContacts){
        // Lists "ALL" contacts plus ACTIVE contacts from the wizard; ACTIVE contacts without
        // FromWizard and any other status are left out. Then recolours the arrow from the new
        // count.
        allContacts.clear();
        for(int i = 0, len = totalContacts.size(); i < len; i++){
            if(totalContacts.get(i).status.equals("ALL")){
                allContacts.add(totalContacts.get(i));
            }
            // Identify actual selected.
            else if(totalContacts.get(i).status.equals("ACTIVE")
                && totalContacts.get(i).FromWizard) {
                allContacts.add(totalContacts.get(i));
            }
        }

        if(countCustomers() >= 5){
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        }else{
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }

    }

    /**
     * Event Bus Object: Load local contacts.
     */
    public class LoadContactsFromBackground{}

    /**
     * Event Bus Object: Load local contacts background result.
     */
    public class LoadContactsFromBackgroundResult {
        public ArrayList<Contact> contacts = new ArrayList<Contact>();
        public LoadContactsFromBackgroundResult(ArrayList<Contact> contacts){
            this.contacts = contacts;
        }
    }

    /**
     * Event Bus Object: Dismiss dialog
     */
    public static class DismissDialog {}

    /**
     * Event Bus: Refresh list view.
     */
    public static class Refresh {}

    /**
     * Event Bus Object: Step 5: Get local contacts in background.
     */
    public void onEventAsync(LoadContactsFromBackground event){
        // Runs on an EventBus background thread; readContacts posts its own result event back.
        readContacts();
    }

    /**
     * Event Bus Object: Add contact request.
     */
    public static class AddContactRequest {
        public int position;
        public Contact contact;
        /**
         * This constructor never sets position, so the value passed on to addCustomerContact is 0.
         */
        public AddContactRequest(Contact contact){
            this.contact = contact;
        }
    }

    /**
     * Event Bus Object: Add contact result.
     */
    public static class AddContactResult {
        public String connID;
        public int position;
        public Contact contact;
        public AddContactResult(Contact contact, int position, String connID){
            this.connID = connID;
            this.position = position;
            this.contact = contact;
        }
    }

    /**
     * Event Bus: Add customer contact in background.
     */
    public void onEventAsync(AddContactRequest event) {
        // Runs off the main thread; the AddContactResult handler then processes the outcome.
        ProspectorAPI.addCustomerContact(
                this,
                event.contact,
                Shared.loginUser.repId,
                event.position,
                true);
    }

    /**
     * Event Bus Object: Selecting contact.
     */
    public static class SelectContactEvent {
        public Contact contact;
        public int position;
        public SelectContactEvent(int position, Contact contact){
            this.contact = contact;
            this.position = position;
        }
    }

    /**
     * Event Bus: Adding contact result event.
     */
    public void onEventMainThread(AddContactResult event){
        // Dismisses the dialog shown by the SelectContactEvent handler.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // A null connID means the add failed; the contact stays unchanged and an alert is shown.
        if(event.connID != null){

            // The flags are set directly on the event's Contact object, so countCustomers and
            // reProcessCustomerContacts see them through whichever list entry is that same object.
            event.contact.CONNid = event.connID;
            event.contact.status = "ACTIVE";
            event.contact.FromWizard = true;
            event.contact.isSelected = true;

            // During a search the adapter shows the filtered copy, so it is replaced with one over
            // allContacts.
            if(isFromSearch){
                adapter = new NewCustomerContactStep6Adapter(this, allContacts);
                listView.setAdapter(adapter);
            }

            if(countCustomers() >= 5){
                nextImage.setBackgroundResource(R.drawable.icon_green_right);
            }else{
                nextImage.setBackgroundResource(R.drawable.icon_red_right);
            }

            // Saves the change so it survives the next merge and so WizardSevenActivity sees the
            // contact.
            reProcessCustomerContacts(true);
            adapter.notifyDataSetChanged();
        }else{
            NetUtils.showAlert(this, "Error", "Please try again");
        }
    }

    /**
     * For each cached contact, the first allContacts entry with the same id that is ACTIVE marks
     * it ACTIVE, with FromWizard and isSelected set to the argument. The whole list is then saved
     * to CacheDB.
     */
    private void reProcessCustomerContacts(boolean isSelected) {

        for(int i = 0, len = totalContacts.size(); i < len; i++){
            for(int j = 0; j < allContacts.size(); j++) {
                if(allContacts.get(j).id.equals(totalContacts.get(i).id)
                        && allContacts.get(j).status.equals("ACTIVE")){
                    totalContacts.get(i).status = "ACTIVE";
                    totalContacts.get(i).FromWizard = isSelected;
                    totalContacts.get(i).isSelected = isSelected;
                    totalContacts.set(i, totalContacts.get(i));
                    break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, this);
    }

    /**
     * Event Bus Object: Select contact.
     */
    public void onEventMainThread(SelectContactEvent event){

        // Hides the keyboard before the modal dialog, which stays up until AddContactResult or
        // DismissDialog arrives.
        hideKeyboard();
        progressDialog = ProgressDialog.show(this, "", "Moving contact as Business partner....", true);
        // Only the contact is passed; the request's position stays 0.
        EventBus.getDefault().post(new AddContactRequest(event.contact));
    }

    /**
     * RE: Refresh entire list view.
     */
    public void onEventMainThread(Refresh event){
        // Posted by WizardSevenActivity's back button, this re-reads device contacts and re-merges
        // them with the cache without showing a new dialog.
        EventBus.getDefault().post(new LoadContactsFromBackground());
    }

    /**
     * RE: Dismiss Dialog.
     */
    public void onEventMainThread(DismissDialog event){
        // Guards against dismissing a dialog that is already closed.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Step 5: Create watcher when user enter search text.
     */
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Each keystroke builds a new result list and a new adapter. The match is a
            // case-insensitive substring test on name, and contacts with a null name are skipped.
            dummyAllList = new ArrayList<Contact>();
            dummyAllList.clear();

            // Empty text leaves search mode and shows the full allContacts list again.
            if(searchEdit.getText().toString().isEmpty()){

                isFromSearch = false;

                // Load from all contacts list.
                adapter = new NewCustomerContactStep6Adapter(WizardSixActivity.this, allContacts);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }else{

                isFromSearch = true;

                // Check if name matches.
                for(int j = 0, len = allContacts.size(); j < len; j++){
                    if(allContacts.get(j).name != null
                            && allContacts.get(j).name.toLowerCase().
                            contains(searchEdit.getText().toString().toLowerCase())){
                        dummyAllList.add(allContacts.get(j));
                    }
                }

                adapter = new NewCustomerContactStep6Adapter(WizardSixActivity.this, dummyAllList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    /**
     * Background report that wizard step "5" is finished, triggered by the StepDone posted in
     * onCreate.
     */
    public void onEventAsync(StepDone stepDone){
        AppInstallAPI.postFinishSteps(this, "5");
    }

    public class StepDone{}

}
