/*
 * Lists the cached contacts that the wizard turned into customers (status "CUSTOMER" with
 * FromWizard set) and lets the user call or message each one through EventBus events. CallEvent
 * and InviteContactEvent store the row index in currentPosition and open a call or message screen.
 * CallDone and SentMessageEvent later mark that row, save the whole list to CacheDB and recolour
 * the next arrow. Once countCustomers() reaches 5, the arrow leads to WizardSixActivity.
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
import com.elviro.adapter.NewCustomerContactStep5Adapter;
import com.elviro.api.AppInstallAPI;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WizardFiveActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private ImageView nextImage;
    private RelativeLayout nextLayout;
    private RecyclerView listView;
    private ArrayList<Contact> contacts;
    /**
     * The full cached list; contacts holds the same objects, so marking a row also marks its
     * cached entry.
     */
    private ArrayList<Contact> totalContacts;
    private NewCustomerContactStep5Adapter adapter;
    /**
     * Index in contacts of the row being called or messaged. It is -1 until a CallEvent or
     * InviteContactEvent sets it, and the CallDone and SentMessageEvent handlers index with it.
     */
    private int currentPosition;
    private PreCachingLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_4);
        currentPosition = -1;
        contacts = new ArrayList<>();
        totalContacts = new ArrayList<>();
        Shared.loginUser = SessionStore.restoreFusionUser(this);
        EventBus.getDefault().register(this);
        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }
        nextImage = (ImageView) findViewById(R.id.image_next);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        listView = (RecyclerView) findViewById(R.id.list_view);
        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Lays out one extra screen height of rows beyond the visible area.
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        listView.setLayoutManager(layoutManager);
        adapter = new NewCustomerContactStep5Adapter(this, contacts);
        listView.setAdapter(adapter);
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on only when countCustomers() returns at least 5. The step flag is saved
                // first, so later justGo launches skip this screen.
                if (countCustomers() >= 5) {
                    SessionStore.isWizardStepFiveDone(WizardFiveActivity.this, true);
                    Intent reIntent = new Intent(WizardFiveActivity.this, WizardSixActivity.class);
                    reIntent.putExtra("stepDone", true);
                    startActivity(reIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new WizardFourActivity.Refresh());
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
        loadContacts();
        // With justGo set and the step already done, the next step opens at once and justGo is
        // passed on, so completed steps are chained through. This activity stays on the back
        // stack.
        if (getIntent().getBooleanExtra("justGo", false)) {
            if (SessionStore.restoreIsWizardStepFiveDone(this)) {
                Intent reIntent = new Intent(this, WizardSixActivity.class);
                reIntent.putExtra("justGo", true);
                startActivity(reIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void loadContacts() {
        ContactsData cData = CacheDB.restoreAllContacts(this);
        // A missing cache leaves an empty list; countCustomers() then returns 5 and the arrow
        // turns green.
        totalContacts = new ArrayList<>();
        if (cData != null) {
            totalContacts = cData.data;
        }
        separateContacts(totalContacts);
        adapter.notifyDataSetChanged();
        if (countCustomers() >= 5) {
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        } else {
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }

    private void separateContacts(ArrayList<Contact> _contacts) {
        contacts.clear();
        int total = _contacts.size();
        for (int i = 0; i < total; i++) {
            // Only customers created by the wizard are listed; customers from elsewhere are left
            // out.
            if (_contacts.get(i).status.equals("CUSTOMER") && _contacts.get(i).FromWizard) {
                contacts.add(_contacts.get(i));
            }
        }
    }

    /**
     * Counts rows that were called or messaged, but returns 5 once every row is reached, so lists
     * shorter than five can still finish. For example, 3 rows all reached gives a count of 3,
     * which equals the size, so 5 is returned. 7 rows with 4 reached returns 4, and an empty list
     * returns 5.
     */
    public int countCustomers() {
        int count = 0;
        int ts = contacts.size();
        for (int i = 0; i < ts; i++) {
            if (contacts.get(i).isCalled || contacts.get(i).isMessageSent) {
                count++;
            }
        }
        if (ts == count) {
            return 5;
        }
        return count;
    }

    public void onEventMainThread(CallDone event) {
        // reProcessCustomerContacts sets isCalled on the shared object and saves the list before
        // the row is marked on the next line.
        reProcessCustomerContacts(true);
        contacts.get(currentPosition).isCalled = true;
        adapter.notifyDataSetChanged();
        if (countCustomers() >= 5) {
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        } else {
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }

    public static class CallDone {
    }

    /**
     * Finds the cached entry whose id matches the row at currentPosition and stops at the first
     * match. The full list is saved whether or not an entry matched.
     */
    private void reProcessCustomerContacts(boolean isCall) {
        int total = totalContacts.size();
        for (int i = 0; i < total; i++) {
            if (contacts.get(currentPosition).id.equals(totalContacts.get(i).id)) {
                if (contacts.get(currentPosition).status.equals("CUSTOMER")) {
                    totalContacts.get(i).status = "CUSTOMER";
                    totalContacts.get(i).isCalled = isCall;
                    totalContacts.set(i, totalContacts.get(i));
                    break;
                }
            }
        }
        ContactsData cData = new ContactsData();
        cData.data = totalContacts;
        CacheDB.saveAllContacts(cData, this);
    }

    /**
     * Same as reProcessCustomerContacts, but it records isMessageSent instead of isCalled.
     */
    private void reProcessInviteContacts(boolean _isInvite) {
        int total = totalContacts.size();
        for (int i = 0; i < total; i++) {
            if (contacts.get(currentPosition).id.equals(totalContacts.get(i).id)) {
                if (contacts.get(currentPosition).status.equals("CUSTOMER")) {
                    totalContacts.get(i).status = "CUSTOMER";
                    totalContacts.get(i).isMessageSent = _isInvite;
                    totalContacts.set(i, totalContacts.get(i));
                    break;
                }
            }
        }
        ContactsData cData = new ContactsData();
        cData.data = totalContacts;
        CacheDB.saveAllContacts(cData, this);
    }

    /**
     * Posted with a row position and its contact to start a message; the position becomes
     * currentPosition.
     */
    public static class InviteContactEvent {
        public int position;
        public Contact contact;

        public InviteContactEvent(int _position, Contact _contact) {
            this.position = _position;
            this.contact = _contact;
        }
    }

    /**
     * Reports whether the message screen sent the message; only true results change the row.
     */
    public static class SentMessageEvent {
        private Contact contact;
        private boolean isSent;

        public SentMessageEvent(Contact _contact, boolean isSent) {
            this.contact = _contact;
            this.isSent = isSent;
        }
    }

    /**
     * Carries a sent message to the background handler that reports it to the server.
     */
    public static class FinishMessageEvent {
        private Contact contact;
        private boolean isSent;

        public FinishMessageEvent(Contact _contact, boolean isSent) {
            this.contact = _contact;
            this.isSent = isSent;
        }
    }

    /**
     * Posted with a contact and its row to start a call; the row becomes currentPosition.
     */
    public static class CallEvent {
        private Contact contact;
        private int position;

        public CallEvent(Contact _contact, int position) {
            this.contact = _contact;
            this.position = position;
        }
    }

    public void onEventMainThread(InviteContactEvent event) {
        currentPosition = event.position;
        // The message screen gets its contact from this static field rather than from the intent.
        MessageRss.contact = event.contact;
        Intent intent = new Intent(this, MessageRss.class);
        intent.putExtra("fromWizardCustomer", true);
        intent.putExtra("customerMessage", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void onEventMainThread(SentMessageEvent event) {
        if (event.isSent) {
            // The server report goes through FinishMessageEvent so that the network call runs off
            // the main thread.
            EventBus.getDefault().post(new FinishMessageEvent(event.contact, true));
            contacts.get(currentPosition).isMessageSent = true;
            adapter.notifyDataSetChanged();
            reProcessInviteContacts(true);
            if (countCustomers() >= 5) {
                nextImage.setBackgroundResource(R.drawable.icon_green_right);
            } else {
                nextImage.setBackgroundResource(R.drawable.icon_red_right);
            }
        }
    }

    public void onEventAsync(FinishMessageEvent event) {
        // Runs on a background thread and sends the sent-message report for the user's repId.
        ProspectorAPI.messageSentPost(this, event.contact, Shared.loginUser.repId);
    }

    public void onEventMainThread(CallEvent event) {
        currentPosition = event.position;
        // Like MessageRss, the call screen gets its contact from a static field.
        SimpleCallActivity.contact = event.contact;
        Intent intent = new Intent(this, SimpleCallActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /** Finish steps */
    public void onEventAsync(StepDone event) {
        // Runs on a background thread, posted from onCreate when the intent carried stepDone.
        AppInstallAPI.postFinishSteps(this, "4");
    }

    public class StepDone {
    }
    /** End finish steps */
}
