/*
 * Shows the wizard step that lists contacts already made active through the wizard and lets the
 * user call or message each one. The next step is enabled once enough of them are reached.
 * Contacts come from the CacheDB snapshot and are filtered into the adapter's list. CallEvent and
 * InviteContactEvent handlers remember the tapped position and open a call or message screen. When
 * CallDone or a sent SentMessageEvent arrives, the contact at that position is flagged, the whole
 * cached list is saved back, and countCustomers sets the next arrow's colour. StepDone and
 * FinishMessageEvent are handled on a background thread to report progress to the server.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.NewCustomerContactStep7Adapter;
import com.elviro.api.AppInstallAPI;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Prospecting New Customer - Step 6 Activity.
 */
public class WizardSevenActivity extends BaseActivity {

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
     * Recyclerview
     */
    private RecyclerView listView;

    /**
     * Adapter for recyclerview
     */
    private NewCustomerContactStep7Adapter adapter;

    /**
     * LayoutManager for recyclerview
     */
    private PreCachingLayoutManager layoutManager;

    /**
     * Current Position
     */
    private int currentPosition = -1;

    /**
     * List of customer contacts.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();

    /**
     * List of all cached contacts.
     */
    private ArrayList<Contact> totalContacts = new ArrayList<Contact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent this layout from overdrawing.
        getWindow().setBackgroundDrawable(null);

        // Initialize layout.
        setContentView(R.layout.activity_wizard_level_6);

        // Restores the logged-in user into the shared static field, because
        // onEventAsync(FinishMessageEvent) later reads its repId.
        Shared.loginUser = SessionStore.restoreFusionUser(this);

        // Registration has to happen before the StepDone post below, or this activity's own
        // onEventAsync(StepDone) would not receive that event.
        EventBus.getDefault().register(this);

        // Get all initial views.
        if(getIntent().getBooleanExtra("stepDone", false)){
            // WizardSixActivity sets stepDone when its next button succeeds, and posting here
            // reports step "6" finished in the background.
            EventBus.getDefault().post(new WizardSevenActivity.StepDone());
        }
        nextImage = (ImageView)findViewById(R.id.image_next);
        backLayout = (RelativeLayout)findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout)findViewById(R.id.layout_next);
        listView = (RecyclerView)findViewById(R.id.list_view);

        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        listView.setLayoutManager(layoutManager);

        // The adapter holds the same contacts list object, so separateContacts clears and refills
        // it in place rather than assigning a new list; otherwise notifyDataSetChanged would show
        // stale rows.
        adapter = new NewCustomerContactStep7Adapter(this, contacts);
        listView.setAdapter(adapter);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only when countCustomers reaches 5, which happens with five or more
                // reached contacts or when every listed contact is reached; otherwise the click
                // does nothing.
                if(countCustomers() >= 5){
                    SessionStore.isWizardStepSevenDone(WizardSevenActivity.this, true);
                    Intent intent = new Intent(WizardSevenActivity.this, WizardEightActivity.class);
                    intent.putExtra("stepDone", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the previous step to reload and re-merge device contacts before this screen
                // closes, so it reflects the flags saved here.
                EventBus.getDefault().post(new WizardSixActivity.Refresh());
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        /**
         * Step 6: Load contacts.
         */
        loadContacts();

        // With justGo set and this step already recorded as done, the wizard skips straight on to
        // the next step, so it can resume past completed steps.
        if(getIntent().getBooleanExtra("justGo", false)
                && SessionStore.restoreIsWizardStepSevenDone(this)){
            Intent intent = new Intent(this, WizardEightActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy(){
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Step 6: Load contacts.
     */
    public void loadContacts(){

        // A null snapshot leaves totalContacts empty; the filtered list is then empty and
        // countCustomers returns 5, so the arrow turns green.
        ContactsData contactsData = CacheDB.restoreAllContacts(this);
        totalContacts = new ArrayList<Contact>();
        if(contactsData != null){
            // totalContacts keeps this restored list, which the reProcess methods later modify and
            // save back whole.
            totalContacts = contactsData.data;
        }

        separateContacts(totalContacts);
        adapter.notifyDataSetChanged();
        if(countCustomers() >= 5){
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        }else{
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }

    /**
     * Step 6: Separate contacts.
     */
    private void separateContacts(ArrayList<Contact> totalContacts){
        contacts.clear();
        for(int i = 0, len = totalContacts.size(); i < len; i++){
            // Keeps only contacts that are ACTIVE and have FromWizard set, which the previous step
            // sets when a contact is added; status must be non-null here.
            if(totalContacts.get(i).status.equals("ACTIVE")
                    && totalContacts.get(i).FromWizard) {
                contacts.add(totalContacts.get(i));
            }
        }
    }

    /**
     * Step 6: Return number of customers.
     */
    public int countCustomers(){
        // Counts contacts that were called or sent a message. Example: 8 listed with 4 reached
        // returns 4; 3 listed with all 3 reached returns 5, because size equals count; an empty
        // list also returns 5.
        int count = 0;
        for(int i = 0, len = contacts.size(); i < len; i++){
            if(contacts.get(i).isCalled
                    || contacts.get(i).isMessageSent){
                count += 1;
            }
        }
        return contacts.size() == count ? 5 : count;
    }

    /**
     * Event Bus: Step 6: Call the customer contac.
     */
    public static class CallEvent {
        /**
         * position is the index into contacts that becomes currentPosition when the call screen
         * opens.
         */
        private Contact contact;
        private int position;
        public CallEvent(Contact contact, int position){
            this.contact = contact;
            this.position = position;
        }
    }

    /**
     * Event Bus: Stepdone!
     */
    public class StepDone{}

    /**
     * Event Bus: Step 6: call contact done.
     */
    public static class CallDone {}

    /**
     * Event Bus: Step 6&7: invite new business contacts.
     */
    public static class InviteContactEvent{
        public int position;
        public Contact contact;
        public InviteContactEvent(int position, Contact contact){
            this.position = position;
            this.contact = contact;
        }
    }

    /**
     * Event Bus: Step 6: call contact done.
     */
    public void onEventMainThread(WizardSevenActivity.CallDone callDone){
        // Depends on currentPosition set by a preceding CallEvent; it starts at -1, so the
        // contacts.get calls need that event first. The cache is updated before the in-memory flag
        // below.
        reProcessCustomerContacts(true);
        contacts.get(currentPosition).isCalled = true;
        adapter.notifyDataSetChanged();
        if(countCustomers() >= 5){
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        }else{
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }

    /**
     * Event Bus: Step 6: Launch call screen for the contact.
     */
    public void onEventMainThread(WizardSevenActivity.CallEvent callEvent) {
        currentPosition = callEvent.position;
        // The contact reaches SimpleCallActivity through its static field, not through the intent.
        SimpleCallActivity.contact = callEvent.contact;

        Intent intent = new Intent(this, SimpleCallActivity.class);
        intent.putExtra("fromBusiness", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Looks up the totalContacts entry whose id matches the contact at currentPosition, only if
     * that contact is ACTIVE, sets isCalled on it, and stops at the first match. The full list is
     * saved to CacheDB whether or not a match was found.
     */
    private void reProcessCustomerContacts(boolean isCalled) {

        for(int i = 0, len = totalContacts.size(); i < len; i++){
            if(contacts.get(currentPosition).id.equals(totalContacts.get(i).id)
                    && contacts.get(currentPosition).status.equals("ACTIVE")){
                totalContacts.get(i).status = "ACTIVE";
                totalContacts.get(i).isCalled = isCalled;
                totalContacts.set(i, totalContacts.get(i));
                break;
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, this);
    }

    /**
     * Same lookup and save as reProcessCustomerContacts, but sets isMessageSent instead of
     * isCalled.
     */
    private void reProcessInviteContacts(boolean isMessageSent) {

        for(int i = 0, len = totalContacts.size(); i < len; i++){
            if(contacts.get(currentPosition).id.equals(totalContacts.get(i).id)
                    && contacts.get(currentPosition).status.equals("ACTIVE")){
                totalContacts.get(i).status = "ACTIVE";
                totalContacts.get(i).isMessageSent = isMessageSent;
                totalContacts.set(i, totalContacts.get(i));
                break;
            }
        }
        ContactsData contactsData = new ContactsData();
        contactsData.data = totalContacts;
        CacheDB.saveAllContacts(contactsData, this);
    }

    /**
     * Event Bus: Step 6 & 7: Launch Rss Notification to invite business contact.
     */
    public void onEventMainThread(WizardSevenActivity.InviteContactEvent inviteContactEvent) {
        currentPosition = inviteContactEvent.position;
        // MessageRss gets the contact through its static field; the two extras are passed along
        // for it to read.
        MessageRss.contact = inviteContactEvent.contact;
        Intent intent = new Intent(this, MessageRss.class);
        intent.putExtra("fromWizardBusiness", true);
        intent.putExtra("customerMessage", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Sent phone message.
     */
    public void onEventMainThread(SentMessageEvent sentMessageEvent){
        // Only a message reported as sent counts; otherwise the flags, cache and arrow stay as
        // they were.
        if(sentMessageEvent.isSent){
            // Hands the server report to onEventAsync(FinishMessageEvent), which runs off the main
            // thread.
            EventBus.getDefault().post(new FinishMessageEvent(sentMessageEvent.contact, true));
            contacts.get(currentPosition).isMessageSent = true;
            adapter.notifyDataSetChanged();
            reProcessInviteContacts(true);
            if(countCustomers() >= 5){
                nextImage.setBackgroundResource(R.drawable.icon_green_right);
            }else{
                nextImage.setBackgroundResource(R.drawable.icon_red_right);
            }
        }
    }

    /**
     * Runs on an EventBus background thread and reports the sent message with the repId of the
     * user restored in onCreate.
     */
    public void onEventAsync(FinishMessageEvent finishMessageEvent){

        ProspectorAPI.messageSentPost(
                this,
                finishMessageEvent.contact,
                Shared.loginUser.repId
        );
    }

    /**
     * Event Bus Object: Sent message to contact.
     */
    public static class SentMessageEvent {
        private Contact contact;
        private boolean isSent;
        public SentMessageEvent(Contact contact, boolean isSent){
            this.contact = contact;
            this.isSent = isSent;
        }
    }

    /**
     * Event Bus Object: Finish Sending message to contact.
     */
    public static class FinishMessageEvent {
        private Contact contact;
        private boolean isSent;
        public FinishMessageEvent(Contact contact, boolean isSent){
            this.contact = contact;
            this.isSent = isSent;
        }
    }

    /**
     * Background report that wizard step "6" is finished, triggered by the StepDone posted in
     * onCreate.
     */
    public void onEventAsync(StepDone stepDone){
        AppInstallAPI.postFinishSteps(this, "6");
    }

}
