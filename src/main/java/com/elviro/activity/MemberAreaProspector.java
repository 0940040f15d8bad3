/*
 * Shows the device's contacts in five tabs: all, a shuffled swipe deck, customers, business
 * partners and done. It moves contacts between these tabs. Loading runs through EventBus: onCreate
 * posts LoadContactsFromBackground, its async handler reads the device contacts, and the
 * main-thread result handler merges them into the cached master list totalContacts. That handler
 * then saves the list with CacheDB and splits it by status into the per-tab lists, which hold the
 * same Contact objects. Moves to customer or business go to the server from a background handler
 * and are applied when AddContactResult arrives; done moves, calls and sent messages change the
 * lists directly, some also posting a background server call. After a change, a reProcess method
 * or an inline loop updates totalContacts by id and writes the whole list back to the cache, while
 * currentTab decides which list search, install checks and adapters use.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.CustomerContactsAdapter;
import com.elviro.adapter.ListWizardAdapter;
import com.elviro.adapter.NewActiveContactsAdapter;
import com.elviro.adapter.NewContactsAdapter;
import com.elviro.adapter.NewDoneContactAdapter;
import com.elviro.api.AppInstallAPI;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Contact;
import com.elviro.model.ContactInstall;
import com.elviro.model.ContactsData;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LogUtil;
import com.elviro.utils.NetUtils;
import com.elviro.utils.ProspectorUtils;
import com.elviro.views.SmartTextView;
import com.elviro.views.rossdeckview.FlingChief;
import com.elviro.views.rossdeckview.FlingChiefListener;
import com.elviro.views.rossdeckview.RossDeckView;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements the deck callbacks: onDismiss records which way the top card was flung and
 * onDismissed acts on that record; the other callbacks only return true.
 */
public class MemberAreaProspector extends BaseActivity implements FlingChiefListener.Actions, FlingChiefListener.Proximity {

    private RelativeLayout addContact, backToGuest, allLayout, sortContactsLayout, customerLayout, businessLayout, sortLayout, contactsLayout, doneLayout, emptyViewLayout, cancelLayout, deckLayout;
    private ImageView allImage, sortImage, customerImage, businessImage, doneImage;
    private RecyclerView listView;
    private ListWizardAdapter listAdapter;
    private NewContactsAdapter adapter;
    private EditText searchEdit;
    private SmartTextView emptyText;
    private NewActiveContactsAdapter activeContactsAdapter;
    /**
     * sortContacts feeds the swipe deck. It is replaced by a shuffled copy of allContacts whenever
     * the sort tab is opened, and addDeckLayout must run after that so the deck adapter wraps the
     * new list.
     */
    private ArrayList<Contact> sortContacts = new ArrayList<>();
    /**
     * allContacts, activeContacts, customerContacts and doneContacts are cleared and refilled in
     * place by separateContacts, so the adapters built over them in onCreate stay valid and only
     * need notifyDataSetChanged.
     */
    private ArrayList<Contact> allContacts = new ArrayList<>();
    private ArrayList<Contact> activeContacts = new ArrayList<>();
    private ArrayList<Contact> doneContacts = new ArrayList<>();
    private NewDoneContactAdapter doneContactsAdapter;
    private CustomerContactsAdapter customerContactsAdapter;
    private ArrayList<Contact> customerContacts = new ArrayList<>();
    /**
     * Deck index of the contact last removed by a done move from the All tab; written by the
     * DoneContactEvent handler.
     */
    private int sortPosition;
    private ProgressDialog progressDialog;
    /**
     * True while tab 0 shows a filtered list. It is set only by the watcher's All branch and
     * cleared by cancel, and AddContactResult checks it to put the full list back on screen.
     */
    private boolean isFromSearch;
    private PreCachingLayoutManager layoutManager;
    /**
     * Filtered result of the last keystroke on any tab. call() indexes into it while the search
     * box is not empty, so it must match the list the adapter shows.
     */
    private ArrayList<Contact> dummyAllList = new ArrayList<>();
    /**
     * App install records parsed by processInstalls; the active and customer adapters are built
     * over this same list and are notified when it is refilled.
     */
    private ArrayList<ContactInstall> installs = new ArrayList<>();
    /**
     * Master list of contacts with their status and flags, as restored from and written back to
     * CacheDB; per-tab changes are mirrored here by id before saving.
     */
    private ArrayList<Contact> totalContacts = new ArrayList<>();
    /**
     * number, isCustomer and callPosition hold the last CallEvent so the call can be replayed once
     * CALL_PHONE is granted.
     */
    private String number;
    private boolean isCustomer;
    private int callPosition;
    /**
     * Selected tab: 0 all, 1 sort deck, 2 customer, 3 business, 4 done.
     */
    private int currentTab = 0;

    // Filters the list of the current tab by the search text
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A fresh list is used for each keystroke, so the previous filter result is dropped.
            dummyAllList = new ArrayList<>();
            dummyAllList.clear();
            // Tab 1 has no branch, so typing on the deck tab changes nothing.
            if (currentTab == 0) {
                if (searchEdit.getText().toString().isEmpty()) {
                    isFromSearch = false;
                    // Empty text rebuilds the adapter over the full list, which also covers the
                    // text being cleared by cancel or by a tab switch.
                    adapter = new NewContactsAdapter(MemberAreaProspector.this, allContacts);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    isFromSearch = true;
                    for (int x = 0; x < allContacts.size(); x++) {
                        // Case-insensitive substring match on the name: searching "ann" keeps
                        // "Joanna" and "ANNE" but drops "Ana".
                        if (allContacts.get(x).name.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                            dummyAllList.add(allContacts.get(x));
                        }
                    }
                    adapter = new NewContactsAdapter(MemberAreaProspector.this, dummyAllList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } else if (currentTab == 2) {
                if (searchEdit.getText().toString().isEmpty()) {
                    customerContactsAdapter = new CustomerContactsAdapter(MemberAreaProspector.this, customerContacts, installs);
                    listView.setAdapter(customerContactsAdapter);
                    customerContactsAdapter.notifyDataSetChanged();
                } else {
                    // The same filter runs for the customer, business and done tabs; only the tab
                    // 0 branch records isFromSearch.
                    for (int x = 0; x < customerContacts.size(); x++) {
                        if (customerContacts.get(x).name.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                            dummyAllList.add(customerContacts.get(x));
                        }
                    }
                    customerContactsAdapter = new CustomerContactsAdapter(MemberAreaProspector.this, dummyAllList, installs);
                    listView.setAdapter(customerContactsAdapter);
                    customerContactsAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 3) {
                if (searchEdit.getText().toString().isEmpty()) {
                    activeContactsAdapter = new NewActiveContactsAdapter(MemberAreaProspector.this, activeContacts, installs);
                    listView.setAdapter(activeContactsAdapter);
                    activeContactsAdapter.notifyDataSetChanged();
                } else {
                    for (int x = 0; x < activeContacts.size(); x++) {
                        if (activeContacts.get(x).name.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                            dummyAllList.add(activeContacts.get(x));
                        }
                    }
                    activeContactsAdapter = new NewActiveContactsAdapter(MemberAreaProspector.this, dummyAllList, installs);
                    listView.setAdapter(activeContactsAdapter);
                    activeContactsAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 4) {
                if (searchEdit.getText().toString().isEmpty()) {
                    doneContactsAdapter = new NewDoneContactAdapter(MemberAreaProspector.this, doneContacts);
                    listView.setAdapter(doneContactsAdapter);
                    doneContactsAdapter.notifyDataSetChanged();
                } else {
                    for (int x = 0; x < doneContacts.size(); x++) {
                        if (doneContacts.get(x).name.toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                            dummyAllList.add(doneContacts.get(x));
                        }
                    }
                    doneContactsAdapter = new NewDoneContactAdapter(MemberAreaProspector.this, dummyAllList);
                    listView.setAdapter(doneContactsAdapter);
                    doneContactsAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Builds the views and adapters and wires the tab and search handlers. It then shows a
     * progress dialog and posts LoadContactsFromBackground; the dialog is dismissed when the
     * loaded contacts come back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_prospector);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Registration must come before the post at the end of this method, or the load event
        // would have no subscriber. Greenrobot EventBus runs onEventAsync methods on a background
        // thread and onEventMainThread methods on the UI thread.
        EventBus.getDefault().register(this);
        
        addContact = findViewById(R.id.layout_add_contact);
        backToGuest = findViewById(R.id.layout_back_to_guest);

        allImage = findViewById(R.id.image_all);
        sortImage = findViewById(R.id.image_sort);
        customerImage = findViewById(R.id.image_customer);
        businessImage = findViewById(R.id.image_business);
        doneImage = findViewById(R.id.image_done);

        allLayout = findViewById(R.id.layout_all);
        sortContactsLayout = findViewById(R.id.layout_sort_contacts);
        customerLayout = findViewById(R.id.layout_customer);
        businessLayout = findViewById(R.id.layout_business);
        doneLayout = findViewById(R.id.layout_done);
        sortLayout = findViewById(R.id.layout_sort);
        contactsLayout = findViewById(R.id.layout_contacts);
        cancelLayout = findViewById(R.id.layout_cancel);
        

        searchEdit = findViewById(R.id.edit_search);
        listView = findViewById(R.id.list_view);

        deckLayout = findViewById(R.id.layout_deck);
        emptyViewLayout = findViewById(R.id.layout_empty_view);
        emptyText = findViewById(R.id.empty_text);

        searchEdit.setHint(LanguageJsonExtractor.getMessage(
                SessionStore.restoreSavedLanguage(this), "search", "Search"));

        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        listView.setLayoutManager(layoutManager);

        // The adapters are built over the field lists, which separateContacts later fills in
        // place; only the All adapter is attached at start, matching currentTab 0.
        customerContactsAdapter = new CustomerContactsAdapter(this, customerContacts, installs);
        activeContactsAdapter = new NewActiveContactsAdapter(this, activeContacts, installs);

        doneContactsAdapter = new NewDoneContactAdapter(this, doneContacts);

        adapter = new NewContactsAdapter(this, allContacts);
        listView.setAdapter(adapter);


        searchEdit.addTextChangedListener(watcher);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MemberAreaProspector.this, AddNewContactActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the search state; clearing the text afterwards makes the watcher restore
                // the current tab's full list.
                isFromSearch = false;
                hideKeyboard();
                searchEdit.setText("");
            }
        });

        // Highlights tab 0 and shows the contacts layout before any data arrives.
        arrangeTabOrder(currentTab);

        sortContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                arrangeTabOrder(currentTab);
                // Swipes remove cards from this copy; allContacts is changed separately by the
                // move handlers.
                sortContacts = new ArrayList<>();
                sortContacts.clear();
                sortContacts.addAll(allContacts);
                Collections.shuffle(sortContacts);
                // Must follow the reassignment above, since addDeckLayout builds the deck adapter
                // over the current sortContacts.
                addDeckLayout();
                listAdapter.notifyDataSetChanged();
                // The sort tab uses emptyText, not emptyViewLayout, to show an empty deck.
                if(sortContacts.size() == 0){
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });

        customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 2;
                // currentTab is set before the search is cleared, so a watcher call triggered here
                // already targets this tab's list.
                searchEdit.setText("");
                listView.setAdapter(customerContactsAdapter);
                customerContactsAdapter.notifyDataSetChanged();
                if (customerContacts.size() == 0) {
                    emptyViewLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyViewLayout.setVisibility(View.GONE);
                }
                // The install check is only posted when there are customers to look up; the async
                // handler reads currentTab to pick the list.
                if(!customerContacts.isEmpty()){
                    EventBus.getDefault().post(new CheckAppInstall());
                }
                arrangeTabOrder(currentTab);
               
                // Leaving the deck tab discards the deck view; reopening the sort tab builds a new
                // one.
                removeDeckLayout();
            }
        });

        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                searchEdit.setText("");
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (allContacts.size() == 0) {
                    emptyViewLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyViewLayout.setVisibility(View.GONE);
                }
                arrangeTabOrder(currentTab);
               
                removeDeckLayout();
            }
        });

        businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 3;
                searchEdit.setText("");
                listView.setAdapter(activeContactsAdapter);
                activeContactsAdapter.notifyDataSetChanged();
                if (activeContacts.size() == 0) {
                    emptyViewLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyViewLayout.setVisibility(View.GONE);
                }
                 if(!activeContacts.isEmpty()){
                    EventBus.getDefault().post(new CheckAppInstall());
                }
                arrangeTabOrder(currentTab);
                
                removeDeckLayout();
            }
        });

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 4;
                searchEdit.setText("");
                listView.setAdapter(doneContactsAdapter);
                doneContactsAdapter.notifyDataSetChanged();
                if (doneContacts.size() == 0) {
                    emptyViewLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyViewLayout.setVisibility(View.GONE);
                }
                arrangeTabOrder(currentTab);

                removeDeckLayout();
            }
        });
        
        progressDialog = ProgressDialog.show(MemberAreaProspector.this, "", "Please wait while we load your contacts....", true);
        // Handled by onEventAsync(LoadContactsFromBackground), which reads the device contacts off
        // the UI thread.
        EventBus.getDefault().post(new LoadContactsFromBackground());

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        // fromAddContact is static and would otherwise outlive this activity. A rotation keeps it
        // for the instance that replaces this one.
        if (!isChangingConfigurations()) {
            fromAddContact = null;
        }
        super.onDestroy();
    }


    /**
     * Builds a full-size deck view over sortContacts with every fling direction enabled and this
     * activity as its listener, then adds it to deckLayout; listAdapter is replaced on each call.
     */
    public void addDeckLayout() {
        listAdapter = new ListWizardAdapter(MemberAreaProspector.this, sortContacts);
        RossDeckView view = new RossDeckView(MemberAreaProspector.this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setDirections(FlingChief.Direction.values());
        view.setAdapter(listAdapter);
        view.setActionsListener(MemberAreaProspector.this);
        view.setProximityListener(MemberAreaProspector.this);
        deckLayout.addView(view);
        deckLayout.invalidate();
    }

    public void removeDeckLayout() {
        // Only touches the container when a deck was added.
        if (deckLayout.getChildCount() != 0) {
            deckLayout.removeAllViews();
            deckLayout.invalidate();
        }
    }
    
    /**
     * Runs on a background thread and checks the list of the tab that posted it.
     */
    public void onEventAsync(CheckAppInstall event) {
        // currentTab is read when the handler runs, not when the event was posted; any tab other
        // than 2 sends activeContacts.
        AppInstallAPI.checkContact(MemberAreaProspector.this, currentTab == 2 ? customerContacts : activeContacts);
    }

    /**
     * Marks the first totalContacts entry with the same id as messaged, then saves the whole list;
     * the cache is written even when no id matches.
     */
    private void reProcessIsSentActiveContacts(Contact contact) {
        int size = totalContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(totalContacts.get(x).id)) {
               totalContacts.get(x).isMessageSent = true;
               totalContacts.set(x,totalContacts.get(x));
               break;
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Sets CUSTOMER on every totalContacts entry whose id is in customerContacts, then saves. The
     * break leaves only the inner loop. The scan makes up to totalContacts size times
     * customerContacts size comparisons, so 500 by 40 gives up to 20000.
     */
    private void reProcessContactDoneCustomer() {
        int size = totalContacts.size();
        for (int x = 0; x < size; x++) {
            for (int i = 0; i < customerContacts.size(); i++) {
                if (customerContacts.get(i).id.equals(totalContacts.get(x).id)) {
                   totalContacts.get(x).status = "CUSTOMER";
                   totalContacts.set(x,totalContacts.get(x));
                   break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Same scan as above over activeContacts, setting ACTIVE; used when a done contact is moved
     * locally to business.
     */
    private void reProcessContactDoneBusiness() {
        int size = totalContacts.size();
        for (int x = 0; x < size; x++) {
            for (int i = 0; i < activeContacts.size(); i++) {
                if (activeContacts.get(i).id.equals(totalContacts.get(x).id)) {
                   totalContacts.get(x).status = "ACTIVE";
                   totalContacts.set(x,totalContacts.get(x));
                   break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Called after a server move to customer succeeds. It marks every current customer in the
     * master list, not only the moved one.
     */
    private void reProcessActiveContactsCustomer() {
        int size = totalContacts.size();
        for (int x = 0; x < size; x++) {
            for (int i = 0; i < customerContacts.size(); i++) {
                if (customerContacts.get(i).id.equals(totalContacts.get(x).id)) {
                   totalContacts.get(x).status = "CUSTOMER";
                   totalContacts.set(x,totalContacts.get(x));
                   break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Called after a server move to business succeeds. Every current active contact is marked
     * ACTIVE in the master list.
     */
    private void reProcessActiveContacts() {
        int size = totalContacts.size();
       for (int x = 0; x < size; x++) {
            for (int i = 0; i < activeContacts.size(); i++) {
                if (activeContacts.get(i).id.equals(totalContacts.get(x).id)) {
                   totalContacts.get(x).status = "ACTIVE";
                   totalContacts.set(x,totalContacts.get(x));
                   break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Sets DONE on every master entry whose id is in doneContacts and copies isAll when it is
     * true. isAll is never cleared here, so an entry already carrying it keeps it.
     */
    private void reProcessDoneContacts() {
        int size = totalContacts.size();
        for (int x = 0; x < size; x++) {
            for (int i = 0; i < doneContacts.size(); i++) {
                if (doneContacts.get(i).id.equals(totalContacts.get(x).id)) {
                    if (doneContacts.get(i).isAll == true) {
                        totalContacts.get(x).isAll = true;
                    }
                   totalContacts.get(x).status = "DONE";
                   totalContacts.set(x,totalContacts.get(x));
                   break;
                }
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
    }

    /**
     * Resets all five tab images to the plain bar, then highlights the one for position. Position
     * 1 swaps the contacts layout for the deck layout. A value outside 0 to 4 leaves no tab
     * highlighted and shows the contacts layout.
     */
    private void arrangeTabOrder(int position) {
        allImage.setBackgroundResource(R.drawable.main_bar);
        businessImage.setBackgroundResource(R.drawable.main_bar);
        doneImage.setBackgroundResource(R.drawable.main_bar);
        sortImage.setBackgroundResource(R.drawable.main_bar);
        customerImage.setBackgroundResource(R.drawable.main_bar);

        if (position == 1) {
            sortLayout.setVisibility(View.VISIBLE);
            contactsLayout.setVisibility(View.GONE);
        } else {
            sortLayout.setVisibility(View.GONE);
            contactsLayout.setVisibility(View.VISIBLE);
        }

        switch (position) {
            case 0:
                allImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 4:
                doneImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 2:
                customerImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 3:
                businessImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
            case 1:
                sortImage.setBackgroundResource(R.drawable.main_bar_selected);
                break;
        }
    }

    // For read contact in the background
    public void readContacts() {

        // Queries every row of the Contacts provider; ProspectorUtils.getContacts turns the cursor
        // into the Contact list.
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // Exactly one LoadContactsFromBackgroundResult is posted either way. A device with no
        // contacts gives an empty list, which the result handler ignores.
        if (cur.getCount() > 0) {
            ArrayList<Contact> contacts = ProspectorUtils.getContacts(cur, cr);
            EventBus.getDefault().post(new LoadContactsFromBackgroundResult(contacts));
        } else {
            EventBus.getDefault().post(new LoadContactsFromBackgroundResult(new ArrayList<Contact>()));
        }
        cur.close();

    }

    /**
     * Merges device contacts into the cached master list, sorts it by name, saves it, refills the
     * tab lists and notifies adapters. Cached entries keep their status and flags; only name, id,
     * number and imageUrl are refreshed. Example: the cache holds id 7 as ACTIVE named Bo, and the
     * device returns id 7 named Bob plus id 9. Entry 7 becomes Bob and stays ACTIVE, and id 9 is
     * inserted with the status it came with.
     */
    public void saveAndCheckContacts(ArrayList<Contact> contacts) {
        ContactsData contactsData;
        contactsData = CacheDB.restoreAllContacts(MemberAreaProspector.this);
        totalContacts = new ArrayList<>();
        if (contactsData != null) {
            totalContacts = contactsData.data;
        }
        int size = contacts.size();
        for (int x = 0; x < size; x++) {
            boolean isFound = false;
            // The inner loop does not break, so every cached entry sharing the id is refreshed.
            for (int i = 0; i < totalContacts.size(); i++) {
                if (totalContacts.get(i).id.equals(contacts.get(x).id)) {
                    totalContacts.get(i).name = contacts.get(x).name;
                    totalContacts.get(i).id = contacts.get(x).id;
                    totalContacts.get(i).number = contacts.get(x).number;
                    totalContacts.get(i).imageUrl = contacts.get(x).imageUrl;
                    isFound = true;
                }
            }
            // Cached contacts missing from the device are kept; only unmatched device contacts are
            // added, at the front before sorting.
            if (!isFound) {
                totalContacts.add(0, contacts.get(x));
            }
        }
        // A comparator exception, such as one from a null name, is swallowed, and the list is
        // saved in whatever order the sort left it.
        try {
            Collections.sort(totalContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
            });
        } catch (Exception e) {

        }

        contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);

        // separateContacts refills the tab lists in place, so notifying the existing adapters is
        // enough to redraw them.
        separateContacts(totalContacts);
        adapter.notifyDataSetChanged();
        // The deck adapter only exists once the sort tab has been opened
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // This extra is set when the screen opens after a contact is added. The static
        // fromAddContact fields carry that contact, which is added once: a later load, or the
        // screen recreated with the same extra, finds it already taken.
        if(getIntent().getBooleanExtra("triggerEvent",false) && fromAddContact != null){
            EventBus.getDefault().post(new TriggerActiveContact(fromAddContact, fromAddIsCustomer));
            fromAddContact = null;
        }
    }

    /**
     * Splits contacts by status. "ALL", "ACTIVE" and "CUSTOMER" go to their own lists, and any
     * other status goes to the done list. All-tab entries are also put in sortContacts.
     */
    private void separateContacts(ArrayList<Contact> contacts) {
        // The lists are cleared, not replaced, so the adapters holding them stay attached.
        sortContacts.clear();
        allContacts.clear();
        activeContacts.clear();
        customerContacts.clear();
        doneContacts.clear();

        int size = contacts.size();
        for (int x = 0; x < size; x++) {
            if (contacts.get(x).status.equals("ALL")) {
                allContacts.add(contacts.get(x));
                sortContacts.add(contacts.get(x));
                // Each add reshuffles, so the deck order is random and unrelated to the name order
                // of allContacts.
                Collections.shuffle(sortContacts);
            } else if (contacts.get(x).status.equals("ACTIVE")) {
                activeContacts.add(contacts.get(x));
            } else if (contacts.get(x).status.equals("CUSTOMER")) {
                customerContacts.add(contacts.get(x));
            } else {
                doneContacts.add(contacts.get(x));
            }
        }
        // Only the All tab's emptiness is checked; on other tabs this hides the empty view.
        if (currentTab == 0 && allContacts.size() == 0) {
            emptyViewLayout.setVisibility(View.VISIBLE);
        } else {
            emptyViewLayout.setVisibility(View.GONE);
        }
    }
    
    // Get the Position of the Contact to be Moved as a Done Contacts
    public int getDoneContactPositionBusiness(Contact contact) {
        // Returns the index of the first id match in activeContacts. It returns 0 when there is no
        // match or the list is empty, so callers must know the contact is present before using the
        // result.
        int position = 0;
        int size = activeContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(activeContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    /**
     * Same lookup over allContacts; a result of 0 means index 0 or not found.
     */
    public int getDoneContactPositionAll(Contact contact) {
        int position = 0;
        int size = allContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(allContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    /**
     * Same lookup over customerContacts.
     */
    public int getDoneContactPositionCustomer(Contact contact) {
        int position = 0;
        int size = customerContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(customerContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    /**
     * Same lookup over doneContacts; getDoneContactsPosition below does the identical search.
     */
    public int getContactDonePosition(Contact contact) {
        int position = 0;
        int size = doneContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(doneContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    // Get the Position of the Contact in Done Contacts
    public int getDoneContactsPosition(Contact contact) {
        // Index of the first id match in doneContacts, or 0 when absent.
        int position = 0;
        int size = doneContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(doneContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    // Get the Position of the Contact in All Contacts

    public int getContactsPosition(Contact contact) {
        // Index of the first id match in allContacts, or 0 when absent; AddContactResult removes
        // at this index.
        int position = 0;
        int size = allContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(allContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    /**
     * Same lookup over the deck list sortContacts.
     */
    public int getSortContactsPosition(Contact contact) {
        int position = 0;
        int size = sortContacts.size();
        for (int x = 0; x < size; x++) {
            if (contact.id.equals(sortContacts.get(x).id)) {
                position = x;
                break;
            }
        }
        return position;
    }

    public void onEventAsync(DoneEvent event) {
        // Runs off the UI thread. Shared.loginUser must be set, since its repId is sent with the
        // done request.
        ProspectorAPI.goToDonePost(MemberAreaProspector.this, event.contact, Shared.loginUser.repId);
    }

    public void onEventAsync(AddContactRequest event) {
        // Background server request to move the contact. event.position stays 0 unless it was set
        // after construction, since the constructor does not assign it.
        ProspectorAPI.addActiveContact(MemberAreaProspector.this, event.contact, Shared.loginUser.repId, event.position, false, event.isCustomer, event.fromDone);
    }

    /**
     * Applies a finished move request; a non-null connID means the server accepted it. The contact
     * gets its CONNid and new status and joins the customer or active list. It leaves the done
     * list when fromDone is set, and the All list otherwise. The master list is then updated and
     * saved.
     */
    public void onEventMainThread(AddContactResult event) {
        LogUtil.e("AAssnakasulod");
        // The dialog was shown by whichever handler posted the request.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        
        if (event.connID != null) {
            event.contact.CONNid = event.connID;
            event.contact.status = event.isCustomer ? "CUSTOMER" : "ACTIVE";
            event.contact.isAll = false;
            if (event.isCustomer) {
                customerContacts.add(event.contact);
            } else {
                activeContacts.add(event.contact);
            }

            if (!event.fromDone) {
                // Relies on the contact still being in allContacts, which holds for deck swipes,
                // since onDismissed removes the card only from sortContacts.
                allContacts.remove(getContactsPosition(event.contact));
                // While filtering, the adapter is rebuilt over the full list, so the screen
                // switches back from the search results.
                if (isFromSearch) {
                    adapter = new NewContactsAdapter(MemberAreaProspector.this, allContacts);
                    listView.setAdapter(adapter);
                }

            } else {
                doneContacts.remove(getDoneContactsPosition(event.contact));
                if (isFromSearch) {
                    doneContactsAdapter = new NewDoneContactAdapter(MemberAreaProspector.this, doneContacts);
                    listView.setAdapter(doneContactsAdapter);
                }
            }
            // Only the list that received the contact is re-sorted by name.
            if (event.isCustomer) {
                try {
                    Collections.sort(customerContacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    });
                } catch (Exception e) {

                }

            } else {
                try {
                    Collections.sort(activeContacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    });
                } catch (Exception e) {

                }


            }
            adapter.notifyDataSetChanged();
            doneContactsAdapter.notifyDataSetChanged();

            // Persists the new status for every contact in the target list.
            if (event.isCustomer) {
                reProcessActiveContactsCustomer();
            } else {
                reProcessActiveContacts();
            }
        } else {
            // On failure a deck-tab move is undone by putting the swiped card back on top, then an
            // alert is shown; no other list changes.
            if (currentTab == 1) {
                sortContacts.add(0, selectedContact);
                listAdapter.notifyDataSetChanged();
            }
            NetUtils.showAlert(this, "Error", "Please try again");
        }
    }

    // When the [+ Customers] or [+ Business] is selected
    public void onEventMainThread(SelectContactEvent event) {
        hideKeyboard();
        String message = event.isCustomer ? "to Customer" : "as Business partner";
        // The request runs in onEventAsync(AddContactRequest), and its AddContactResult dismisses
        // this dialog.
        progressDialog = ProgressDialog.show(MemberAreaProspector.this, "", "Moving contact " + message + "....", true);
        EventBus.getDefault().post(new AddContactRequest(event.contact, event.isCustomer, false));
    }

    /**
     * Shows the full customer list again, hands the contact to MessageRss through its static field
     * and opens it in customer-message mode.
     */
    public void onEventMainThread(InviteContactEventCustomer event) {
        customerContactsAdapter = new CustomerContactsAdapter(MemberAreaProspector.this, customerContacts, installs);
        listView.setAdapter(customerContactsAdapter);
        customerContactsAdapter.notifyDataSetChanged();
        MessageRss.contact = event.contact;
        Intent customerMessage = new Intent(MemberAreaProspector.this, MessageRss.class);
        customerMessage.putExtra("customerMessage", true);
        startActivity(customerMessage);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }


    /**
     * Same as the customer variant for the business list, opening MessageRss without the customer
     * flag.
     */
    public void onEventMainThread(InviteContactEvent event) {
        activeContactsAdapter = new NewActiveContactsAdapter(MemberAreaProspector.this, activeContacts, installs);
        listView.setAdapter(activeContactsAdapter);
        activeContactsAdapter.notifyDataSetChanged();
        MessageRss.contact = event.contact;
        Intent messageIntent = new Intent(MemberAreaProspector.this, MessageRss.class);
        startActivity(messageIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Marks a contact done from one of three lists. DoneEvent is posted first so the server call
     * runs in the background while the lists change here. event.tab has its own numbering, unlike
     * currentTab: 0 All, 1 customer, 2 business.
     */
    public void onEventMainThread(DoneContactEvent event) {
        EventBus.getDefault().post(new DoneEvent(event.contact, true));
        hideKeyboard();
        int doneContactPositionAll, doneContactPositionCustomer, doneContactPositionBusiness, sortPosition;
        switch (event.tab) {
            case 0:
                doneContactPositionAll = getDoneContactPositionAll(event.contact);
                // isAll marks the All list as the origin; reProcessDoneContacts copies it into the
                // master list.
                allContacts.get(doneContactPositionAll).status = "DONE";
                allContacts.get(doneContactPositionAll).isAll = true;
                doneContacts.add(allContacts.get(doneContactPositionAll));
                allContacts.remove(doneContactPositionAll);
                // The deck also loses the card. The local variable shadows the field and is then
                // copied into it.
                sortPosition = getSortContactsPosition(event.contact);
                this.sortPosition = sortPosition;
                sortContacts.remove(sortPosition);
                Collections.sort(doneContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                // The adapter is rebuilt over the full list, dropping any search filter from the
                // view.
                adapter = new NewContactsAdapter(MemberAreaProspector.this, allContacts);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                doneContactPositionCustomer = getDoneContactPositionCustomer(event.contact);
                customerContacts.get(doneContactPositionCustomer).status = "DONE";
                doneContacts.add(customerContacts.get(doneContactPositionCustomer));
                customerContacts.remove(doneContactPositionCustomer);
                Collections.sort(doneContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                customerContactsAdapter = new CustomerContactsAdapter(MemberAreaProspector.this, customerContacts, installs);
                listView.setAdapter(customerContactsAdapter);
                customerContactsAdapter.notifyDataSetChanged();
                break;
            case 2:
                doneContactPositionBusiness = getDoneContactPositionBusiness(event.contact);
                activeContacts.get(doneContactPositionBusiness).status = "DONE";
                doneContacts.add(activeContacts.get(doneContactPositionBusiness));
                activeContacts.remove(doneContactPositionBusiness);
                Collections.sort(doneContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                activeContactsAdapter = new NewActiveContactsAdapter(MemberAreaProspector.this, activeContacts, installs);
                listView.setAdapter(activeContactsAdapter);
                activeContactsAdapter.notifyDataSetChanged();
                break;
            // An unknown tab moves nothing, but the done list is still persisted below.
            default:
                break;
        }
        reProcessDoneContacts();

    }

    // When the User Presses Done Contact
    public void onEventMainThread(ContactDoneEvent event) {
        // Contacts with isAll set were marked done from the All tab or swiped down from the deck and
        // are moved through the server.
        // All others are moved locally and only persisted to the cache.
        hideKeyboard();
        // Looked up before branching; only the local branch uses it, and it must find the contact
        // in doneContacts.
        int position = getContactDonePosition(event.contact);
        if (event.contact.isAll) {
            String message = event.isCustomer ? "to Customer" : "as Business partner";
            progressDialog = ProgressDialog.show(MemberAreaProspector.this, "", "Moving contact " + message + "....", true);
            // fromDone true makes the result handler remove the contact from doneContacts instead
            // of allContacts.
            EventBus.getDefault().post(new AddContactRequest(event.contact, event.isCustomer, true));

        } else {
            if (event.isCustomer) {
                // The same object moves lists with its new status. reProcessContactDoneCustomer
                // then mirrors CUSTOMER for all customers into the master list and saves.
                doneContacts.get(position).status = "CUSTOMER";
                customerContacts.add(doneContacts.get(position));
                doneContacts.remove(position);
                Collections.sort(customerContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                doneContactsAdapter = new NewDoneContactAdapter(MemberAreaProspector.this, doneContacts);
                listView.setAdapter(doneContactsAdapter);
                doneContactsAdapter.notifyDataSetChanged();
                reProcessContactDoneCustomer();
            } else {
                // Same local move toward the business list; reProcessContactDoneBusiness mirrors
                // ACTIVE and saves.
                doneContacts.get(position).status = "ACTIVE";
                activeContacts.add(doneContacts.get(position));
                doneContacts.remove(position);
                Collections.sort(activeContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                doneContactsAdapter = new NewDoneContactAdapter(MemberAreaProspector.this, doneContacts);
                listView.setAdapter(doneContactsAdapter);
                doneContactsAdapter.notifyDataSetChanged();
                reProcessContactDoneBusiness();
            }
        }

    }

    // When the User Finish the Message
    public void onEventAsync(FinishMessageEvent event) {
        // Runs off the UI thread and records the sent message on the server with the user's repId.
        ProspectorAPI.messageSentPost(MemberAreaProspector.this, event.contact, Shared.loginUser.repId);
    }

    /**
     * Only a successful send is acted on. The server call is posted, every active entry with the
     * id is flagged, and the master list is updated and saved.
     */
    public void onEventMainThread(SentMessageEvent event) {
        if (event.isSent) {
            EventBus.getDefault().post(new FinishMessageEvent(event.contact, true));
            int size = activeContacts.size();
            for (int x = 0; x < size; x++) {
                if (activeContacts.get(x).id.equals(event.contact.id)) {
                    activeContacts.get(x).isMessageSent = true;
                }
            }
            activeContactsAdapter.notifyDataSetChanged();
            reProcessIsSentActiveContacts(event.contact);
        }
    }

    // Dismiss ProgressDialog
    public void onEventMainThread(DismissDialog event) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // On the deck tab, the card that onDismiss recorded and onDismissed removed is put back on
        // top, as in the failed AddContactResult path.
        if (currentTab == 1) {
            sortContacts.add(0, selectedContact);
            listAdapter.notifyDataSetChanged();
        }
    }

    // Get App Installed Date of Contacts
    public void onEventMainThread(OSEvent event) {
        long timeBasedGmt;
        // The install date is read as whole seconds since the epoch and scaled to milliseconds, so
        // 1600000000 becomes 1600000000000 ms. A non-numeric date throws NumberFormatException.
        timeBasedGmt = Long.parseLong(event.installDate);

        Date date = new Date(timeBasedGmt * 1000);
        // SimpleDateFormat uses the device's default locale and time zone, so the shown time is
        // local.
        NetUtils.showAlert(MemberAreaProspector.this, "App Install Date", "The user installed the app last " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
    }

    // Actual Call of the Application
    public void call(int position, String number, boolean isCustomer) {
        // While searching, the adapters show the filtered list that the position indexes.
        ArrayList<Contact> shown = !searchEdit.getText().toString().isEmpty() ? dummyAllList : isCustomer ? customerContacts : activeContacts;
        // Both branches do the same work: they flag the shown contact and its first master-list
        // match as called. position must be a valid index into the shown list. For example, if a
        // search for "bo" shows Bob and Bobby, position 1 is Bobby.
        if (!isCustomer) {
            shown.get(position).isCalled = true;
            for (int i = 0; i < totalContacts.size(); i++) {
                if (shown.get(position).id.equals(totalContacts.get(i).id)) {
                    totalContacts.get(i).isCalled = true;
                   totalContacts.set(i,totalContacts.get(i));
                   break;
                }
            }
        } else {
            shown.get(position).isCalled = true;
            for (int i = 0; i < totalContacts.size(); i++) {
                if (shown.get(position).id.equals(totalContacts.get(i).id)) {
                    totalContacts.get(i).isCalled = true;
                   totalContacts.set(i,totalContacts.get(i));
                   break;
                }
            }

        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
        // Only the adapter for the list the flag came from is notified.
        if (!isCustomer) {
            activeContactsAdapter.notifyDataSetChanged();
        } else {
            customerContactsAdapter.notifyDataSetChanged();
        }
        // ACTION_CALL dials at once and needs CALL_PHONE, which CallEvent or
        // onRequestPermissionsResult confirm before reaching here.
        Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(callintent);
    }

    /**
     * Saves the request so it can be replayed after a permission prompt. Up to API 22 permissions
     * are granted at install, so the call starts at once; later versions ask for CALL_PHONE with
     * request code 1 when it is missing.
     */
    public void onEventMainThread(CallEvent event) {
        number = event.number;
        callPosition = event.position;
        isCustomer = event.isCustomer;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            call(event.position, event.number, event.isCustomer);
        } else {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);

                return;
            } else {
                call(event.position, event.number, event.isCustomer);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the CALL_PHONE prompt, is handled here; others go to super. A grant
        // replays the saved call. A denial, or an empty result array as from a cancelled prompt,
        // shows an alert.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call(callPosition, number, isCustomer);
        } else {
            NetUtils.showAlert(MemberAreaProspector.this, "ALERT", "Please allow read contacts permission!");
        }
    }

    public void onEventAsync(LoadContactsFromBackground event) {
        // Runs on a background thread, which keeps the provider query off the UI thread.
        readContacts();
    }

    public void onEventMainThread(LoadContactsFromBackgroundResult event) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // An empty result is ignored, so the lists, the cache and the empty view stay as they
        // were.
        if(event.contacts.size() != 0){
            saveAndCheckContacts(event.contacts);
        }
    }

    public static Contact fromAddContact;
    /**
     * Chooses which tab TriggerActiveContact opens: true for customers, false for business.
     */
    public static boolean fromAddIsCustomer;

    /**
     * Adds the contact as a new master entry with no id lookup, re-sorts, saves and refills the
     * tab lists. It then clicks the customer or business tab so that tab's handler shows the list
     * and runs the install check.
     */
    public void onEventMainThread(TriggerActiveContact event) {
        totalContacts.add(0, event.contact);
        try {
            Collections.sort(totalContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {

                    return lhs.name.compareToIgnoreCase(rhs.name);

                }
            });

        } catch (Exception e) {

        }
        
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, MemberAreaProspector.this);
        separateContacts(totalContacts);
        if (event.isCustomer) {
            customerLayout.performClick();
        } else {
            businessLayout.performClick();
        }
    }

    public void onEventMainThread(ContactResult event) {
        processInstalls(event.result);
    }
    
    /**
     * Parses the install list into installs. Brackets and quotes are stripped, entries are split
     * on commas and fields on colons as connID:date[:os]. Example:
     * ["12:1600000000:android","13:1600000001"] gives (12, 1600000000, android) and (13,
     * 1600000001, empty os).
     */
    public void processInstalls(String result){
         try {
            String[] entries = result.replace("]", "").replace("[", "").split(",");
            int size = entries.length;
            ArrayList<ContactInstall> newInstalls = new ArrayList<>();
            for (int x =0; x < size; x++) {
                ContactInstall install = new ContactInstall();
                // An entry without a colon has no item[1] and throws; the catch logs the error and
                // leaves installs unchanged.
                String[] item = entries[x].replace("\"", "").split(":");

                install.connID = item[0];
                if(item.length > 2){
                    install.appOS = item[2];
                } else {
                    install.appOS = "";
                }
                install.appInstallDate = item[1];
                newInstalls.add(install);
            }
            // Copying only after the loop means a bad entry never leaves installs half filled.
            installs.clear();
            installs.addAll(newInstalls);
            activeContactsAdapter.notifyDataSetChanged();
            customerContactsAdapter.notifyDataSetChanged();
            
        } catch (Exception e) {
            LogUtil.e("Error",e);
        }
    }
    @Override
    public boolean onDismissed(View view) {

        switch (swipeLocation) {

            case 1:
              progressDialog = ProgressDialog.show(MemberAreaProspector.this, "", "Moving contact to Customer...", true);
                // A failed request puts selectedContact back on the deck.
                EventBus.getDefault().post(new AddContactRequest(sortContacts.get(0), true,false));
                LogUtil.e("AsssAACustomer"+sortContacts.get(0).name);
                sortContacts.remove(0);
                listAdapter.notifyDataSetChanged();
                break;
            case 2:
                progressDialog = ProgressDialog.show(MemberAreaProspector.this, "", "Moving contact as Business partner...", true);
                EventBus.getDefault().post(new AddContactRequest(sortContacts.get(0), false, false));
            
                sortContacts.remove(0);
                LogUtil.e("AsssAA");
                listAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Both the All-list entry and the deck card are updated, then removed from their
                // lists. Unlike DoneContactEvent, no DoneEvent is posted, so only the cache
                // records this change.
                int doneContactPositionAll = getDoneContactPositionAll(sortContacts.get(0));
                allContacts.get(doneContactPositionAll).status = "DONE";
                allContacts.get(doneContactPositionAll).isAll = true;
                sortContacts.get(0).isAll = true;
                sortContacts.get(0).status = "DONE";
                doneContacts.add(allContacts.get(doneContactPositionAll));
                allContacts.remove(doneContactPositionAll);
                sortContacts.remove(0);
                Collections.sort(doneContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                listAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                reProcessDoneContacts();
                if(sortContacts.size() == 0){
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                break;


        }


        return true;

    }

    /**
     * Card that was on top at the last fling; it is restored to the deck when a move fails or
     * DismissDialog arrives on the deck tab.
     */
    private Contact selectedContact = new Contact();
    /**
     * 0 none, 1 left to customer, 2 right to business, 3 down to done.
     */
    private int swipeLocation;

    @Override
    public boolean onDismiss(FlingChief.Direction direction, View view) {
        // Reset first, so a direction not handled below does not repeat the previous swipe.
        swipeLocation = 0;
        // An empty deck leaves swipeLocation at 0 and selectedContact unchanged.
        if (!sortContacts.isEmpty()) {
            selectedContact = sortContacts.get(0);
            // Any direction other than these three leaves swipeLocation at 0.
            switch (direction) {

                case BOTTOM:
                    swipeLocation = 3;
                    break;
                case LEFT:
                    swipeLocation = 1;
                    break;
                case RIGHT:
                    swipeLocation = 2;
                    break;

            }
        }

        return true;
    }

    /**
     * The remaining deck callbacks take no action and return true.
     */
    @Override
    public boolean onTapped() {
        return true;
    }

    @Override
    public boolean onReturn(View view) {
        return true;
    }

    @Override
    public boolean onDoubleTapped() {
        return true;
    }

    @Override
    public boolean onReturned(View view) {
        return true;
    }

    @Override
    public void onProximityUpdate(float[] scales, View topCard) {
    
    }

    /**
     * Marker event. It is non-static, so each instance holds a reference to this activity.
     */
    public class LoadContactsFromBackground{
        
    }
    
    /**
     * Carries the device contacts from the background reader to the main-thread handler.
     */
    public class LoadContactsFromBackgroundResult{
        public ArrayList<Contact> contacts = new ArrayList<>();
        public LoadContactsFromBackgroundResult(ArrayList<Contact> contacts){
            this.contacts = contacts;
        }
    }

    /**
     * Request for a server move. fromDone tells the result handler which list to remove the
     * contact from.
     */
    public static class AddContactRequest {
        public Contact contact;
        public boolean isCustomer;
        public boolean fromDone;
        public int position;
        public AddContactRequest(Contact contact, boolean isCustomer,boolean fromDone){
            this.contact = contact;
            this.fromDone = fromDone;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * A null connID signals a failed move to the result handler.
     */
    public static class AddContactResult {
        public Contact contact;
        public boolean isCustomer;
        public boolean fromDone;
        public int position;
        public String connID;
        public AddContactResult(Contact contact, int position,String connid,boolean isCustomer, boolean fromDone){
            this.connID = connid;
            this.position = position;
            this.contact = contact;
            this.isCustomer = isCustomer;
            this.fromDone = fromDone;
        }
    }

    /**
     * Marker that dismisses the dialog and, on the deck tab, restores the last swiped card.
     */
    public static class DismissDialog {
    }

    /**
     * Its private fields are read directly by the enclosing activity, which access to nested
     * classes allows.
     */
    public static class FinishMessageEvent {
        private Contact contact;
        private boolean isSent;

        public FinishMessageEvent(Contact contact, boolean isSent) {
            this.contact = contact;
            this.isSent = isSent;
        }
    }

    public static class DoneEvent {
        private Contact contact;
        private boolean isSent;

        public DoneEvent(Contact contact, boolean isSent) {
            this.contact = contact;
            this.isSent = isSent;
        }
    }

    /**
     * installDate holds seconds since the epoch as a decimal string.
     */
    public static class OSEvent {
        private String installDate;

        public OSEvent(String installDate) {
            this.installDate = installDate;
        }
    }

    /**
     * Raw install list in the colon and comma form that processInstalls parses.
     */
    public static class ContactResult {
        private String result;

        public ContactResult(String result) {
            this.result = result;
        }
    }

    public static class SentMessageEvent {
        private Contact contact;
        private boolean isSent;

        public SentMessageEvent(Contact contact, boolean isSent) {
            this.contact = contact;
            this.isSent = isSent;
        }
    }

    /**
     * position indexes the list shown when the call was requested, whether filtered or full.
     */
    public static class CallEvent {
        private String number;
        public boolean isCustomer;
        public int position;

        public CallEvent(String number, int position, boolean isCustomer) {
            this.number = number;
            this.position = position;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * The handler finds the contact by id, not by position.
     */
    public static class ContactDoneEvent {
        public int position;
        public Contact contact;
        public boolean isCustomer;

        public ContactDoneEvent(int position, Contact contact, boolean isCustomer) {
            this.position = position;
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
    }

    public static class InviteContactEvent {
        public int position;
        public Contact contact;

        public InviteContactEvent(int position, Contact contact) {
            this.position = position;
            this.contact = contact;
        }
    }

    public static class InviteContactEventCustomer {
        public int position;
        public Contact contact;

        public InviteContactEventCustomer(int position, Contact contact) {
            this.position = position;
            this.contact = contact;
        }
    }

    public static class SelectContactEvent {
        public int position;
        public Contact contact;
        public boolean isCustomer;

        public SelectContactEvent(int position, Contact contact, boolean isCustomer) {
            this.position = position;
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * tab uses 0 All, 1 customer, 2 business; other values move nothing.
     */
    public static class DoneContactEvent {
        public int position;
        public Contact contact;
        public int tab;

        public DoneContactEvent(int position, Contact contact, int tab) {
            this.position = position;
            this.contact = contact;
            this.tab = tab;
        }
    }
    
    /**
     * Marker that starts the background install check for the customer or business list.
     */
    public static class CheckAppInstall {
    }
    
    /**
     * Carries the added contact and which tab to open after it is stored.
     */
    public static class TriggerActiveContact{
        public Contact contact;
        public boolean isCustomer;
        public TriggerActiveContact(Contact contact, boolean isCustomer){
            this.contact = contact;
            this.isCustomer = isCustomer;
        }
        
    }

}
