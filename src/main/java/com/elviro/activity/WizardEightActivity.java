/*
 * Runs a swipe-card step over the cached contacts whose status is "ALL", shuffled into a deck. A
 * left swipe asks the server to make the top card a customer, a right swipe a business partner,
 * and a bottom swipe marks it "DONE" locally. onDismiss records the direction and the card, and
 * onDismissed acts on them. Server calls run off the main thread through EventBus: onDismissed
 * posts an AddContactRequest, and its async handler calls the API. AddContactResult or
 * DismissDialog then update the deck, the cached list and a persisted success counter on the main
 * thread. The next arrow works once countCustomers() holds.
 */
package com.elviro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.ListWizardAdapter;
import com.elviro.api.AppInstallAPI;
import com.elviro.api.ProspectorAPI;
import com.elviro.db.CacheDB;
import com.elviro.model.Contact;
import com.elviro.model.ContactsData;
import com.elviro.utils.NetUtils;
import com.elviro.views.SmartTextView;
import com.elviro.views.rossdeckview.FlingChief;
import com.elviro.views.rossdeckview.FlingChiefListener;
import com.elviro.views.rossdeckview.RossDeckView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class WizardEightActivity extends BaseActivity implements FlingChiefListener.Actions, FlingChiefListener.Proximity {
    private RelativeLayout backLayout;
    private ImageView nextImage;
    private RelativeLayout nextLayout;
    /**
     * The deck the adapter shows; it holds the same Contact objects as totalContacts, so changing
     * a card's fields also changes its cached list entry.
     */
    private ArrayList<Contact> contacts;
    /**
     * The full cached contact list, written back to CacheDB as a whole after every status change.
     */
    private ArrayList<Contact> totalContacts;
    private ListWizardAdapter listAdapter;
    /**
     * Written by onDismiss and read by onDismissed: 1 means left, 2 right, 3 bottom, 0 no action.
     */
    private int swipeLocation;
    private ProgressDialog progressDialog;
    /**
     * The card put back on top of the deck when a server move fails or is cancelled.
     */
    private Contact selectedContact;
    /**
     * Counts successful server moves and is persisted in SessionStore, so progress survives
     * leaving the screen; 10 unlocks the next arrow.
     */
    private int goodCounter;
    private SmartTextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_7);
        goodCounter = 0;
        contacts = new ArrayList<Contact>();
        totalContacts = new ArrayList<>();
        selectedContact = new Contact();
        // The stored value replaces the 0 set above, so successes from earlier visits count toward
        // the limit of 10.
        goodCounter = SessionStore.restoreIsEightStepCounter(this);
        Shared.loginUser = SessionStore.restoreFusionUser(this);
        // Registration must come before posting StepDone, or this activity's own async handler
        // would not receive the event.
        EventBus.getDefault().register(this);
        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }
        nextImage = (ImageView) findViewById(R.id.image_next);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        textEmpty = (SmartTextView) findViewById(R.id.empty_text);

        listAdapter = new ListWizardAdapter(this, contacts);
        RossDeckView deckLayout = (RossDeckView) findViewById(R.id.decklayout);
        // Every fling direction is enabled here; onDismiss decides which ones lead to an action.
        deckLayout.setDirections(FlingChief.Direction.values());
        deckLayout.setAdapter(listAdapter);
        deckLayout.setActionsListener(this);
        deckLayout.setProximityListener(this);
        // Runs after the adapter is attached, so its notifyDataSetChanged call refreshes the
        // visible deck.
        loadContacts();
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until ten moves have succeeded or the deck is empty. The
                // clear-task flags leave NewMemberAreaActivity as the only screen in the task.
                if (countCustomers()) {
                    SessionStore.isWizardStepEightDone(WizardEightActivity.this, true);
                    Intent reIntent = new Intent(WizardEightActivity.this, NewMemberAreaActivity.class);
                    reIntent.putExtra("stepDone", true);
                    reIntent.putExtra("goToNewProspector", true);
                    reIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(reIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
        // A step already marked done jumps straight to the member area; this activity is not
        // finished, so pressing back returns here.
        if (SessionStore.restoreIsWizardStepEightDone(this)) {
            Intent reIntent = new Intent(this, NewMemberAreaActivity.class);
            startActivity(reIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the deck from the cache; a null cache result gives an empty deck and shows the
     * empty-state text instead of failing.
     */
    public void loadContacts() {
        ContactsData cData = CacheDB.restoreAllContacts(this);
        totalContacts = new ArrayList<>();
        if (cData != null) {
            totalContacts = cData.data;
        }
        separateContacts(totalContacts);
        if (contacts.size() == 0) {
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            textEmpty.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void separateContacts(ArrayList<Contact> _contacts) {
        contacts.clear();
        int total = _contacts.size();
        for (int i = 0; i < total; i++) {
            // Only contacts still marked "ALL" enter the deck, so cards already moved to CUSTOMER,
            // ACTIVE or DONE stay out on reload.
            if (_contacts.get(i).status.equals("ALL")) {
                contacts.add(_contacts.get(i));
            }
        }
        // The card order changes on every load.
        Collections.shuffle(contacts);
        // Must run after the deck is filled, because countCustomers() reads its size; an empty
        // deck turns the arrow green.
        if (countCustomers()) {
            nextImage.setBackgroundResource(R.drawable.icon_green_right);
        } else {
            nextImage.setBackgroundResource(R.drawable.icon_red_right);
        }
    }

    public void onEventAsync(AddContactRequest event) {

        // Runs on a background thread. The request constructor never assigns position, so the
        // value passed here is 0.
        ProspectorAPI.addCustomerStep8(this, event.contact, Shared.loginUser.repId, event.position, event.isCustomer);

    }

    /**
     * Handles the server outcome on the main thread; a non-null connID means the move succeeded.
     */
    public void onEventMainThread(AddContactResult event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (event.connID != null) {
            // The card already left the deck in onDismissed, so only its fields and the cached
            // copy change here.
            event.contact.CONNid = event.connID;
            if (event.isCustomer) {
                event.contact.status = "CUSTOMER";
                event.contact.FromWizard = true;
                event.contact.isSelected = true;
                reProcessCustomerContacts(true, event.contact);
            } else {
                event.contact.status = "ACTIVE";
                event.contact.FromWizard = true;
                event.contact.isSelected = true;
                reProcessCustomerContacts(false, event.contact);
            }

            // Only successful moves count: with 9 stored successes, this one makes 10 and
            // countCustomers() turns true.
            goodCounter++;
            SessionStore.saveIsEightStepCounter(this, goodCounter);
            listAdapter.notifyDataSetChanged();
            if (countCustomers()) {
                nextImage.setBackgroundResource(R.drawable.icon_green_right);
            } else {
                nextImage.setBackgroundResource(R.drawable.icon_red_right);
            }
            if (contacts.size() == 0) {
                textEmpty.setVisibility(View.VISIBLE);
            } else {
                textEmpty.setVisibility(View.GONE);
            }
        } else {
            // On failure the card stored by onDismiss goes back to index 0, so the user can swipe
            // it again.
            contacts.add(0, selectedContact);
            listAdapter.notifyDataSetChanged();
            NetUtils.showAlert(this, "Error", "Please try again");
        }
    }

    /**
     * True when goodCounter is at least 10 or no cards remain. For example, 4 successes with 6
     * cards left gives false, and 4 successes with 0 cards left gives true.
     */
    public boolean countCustomers() {
        if (goodCounter >= 10) {
            return true;
        } else if (contacts.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Finds the first entry with the same id, marks it DONE and stops. The whole list is saved
     * even when no id matches.
     */
    private void reProcessDoneContact(Contact contact) {
        int total = totalContacts.size();
        for (int i = 0; i < total; i++) {
            if (contact.id.equals(totalContacts.get(i).id)) {
                if (contact.status.equals("DONE")) {
                    totalContacts.get(i).status = "DONE";
                    totalContacts.get(i).FromWizard = true;
                    totalContacts.get(i).isSelected = true;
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
     * Works like reProcessDoneContact for the CUSTOMER or ACTIVE status set by the result handler.
     * If the contact's status does not match the isCustomer branch, no entry changes, but the list
     * is still saved.
     */
    private void reProcessCustomerContacts(boolean isCustomer, Contact _contact) {
        int total = totalContacts.size();
        for (int i = 0; i < total; i++) {
            if (isCustomer) {
                if (_contact.id.equals(totalContacts.get(i).id)) {
                    if (_contact.status.equals("CUSTOMER")) {
                        totalContacts.get(i).status = "CUSTOMER";
                        totalContacts.get(i).FromWizard = true;
                        totalContacts.get(i).isSelected = true;
                        totalContacts.set(i, totalContacts.get(i));
                        break;
                    }
                }
            } else {
                if (_contact.id.equals(totalContacts.get(i).id)) {
                    if (_contact.status.equals("ACTIVE")) {
                        totalContacts.get(i).status = "ACTIVE";
                        totalContacts.get(i).FromWizard = true;
                        totalContacts.get(i).isSelected = true;
                        totalContacts.set(i, totalContacts.get(i));
                        break;
                    }
                }
            }
        }
        ContactsData cData = new ContactsData();
        cData.data = totalContacts;
        CacheDB.saveAllContacts(cData, this);
    }

    @Override
    public boolean onTapped() {
        return true;
    }

    @Override
    public boolean onDoubleTapped() {
        return true;
    }

    @Override
    public boolean onDismiss(FlingChief.Direction dir, View v) {
        // The top card is kept in selectedContact so a failed or cancelled move can restore it.
        // Any other direction, or an empty deck, leaves swipeLocation at 0, so onDismissed does
        // nothing rather than repeat the previous swipe.
        swipeLocation = 0;
        if (!contacts.isEmpty()) {
            selectedContact = contacts.get(0);
            // LEFT stands for a customer move, RIGHT for a business partner move and BOTTOM for
            // DONE; onDismissed reads these codes.
            switch (dir) {
                case LEFT:
                    swipeLocation = 1;
                    break;
                case RIGHT:
                    swipeLocation = 2;
                    break;
                case BOTTOM:
                    swipeLocation = 3;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDismissed(View v) {
        // Acts on the card still at index 0, which onDismiss stored in selectedContact.
        switch (swipeLocation) {
            case 1:
                try {
                    // If showing the dialog throws, the error is only logged and the request is
                    // still posted.
                    progressDialog = ProgressDialog.show(this, "", "Moving contact to Customer....", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request carries the card object before it leaves the deck. The card is
                // removed at once, and the result handler puts it back on failure.
                EventBus.getDefault().post(new AddContactRequest(contacts.get(0), true));
                contacts.remove(0);
                listAdapter.notifyDataSetChanged();
                break;
            case 2:
                try {
                    progressDialog = ProgressDialog.show(this, "", "Moving contact as Business partner....", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new AddContactRequest(contacts.get(0), false));
                contacts.remove(0);
                listAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Bottom swipes need no server call: the card is marked DONE, saved to the cache
                // at once and dropped from the deck.
                contacts.get(0).isAll = true;
                contacts.get(0).status = "DONE";
                reProcessDoneContact(contacts.get(0));
                contacts.remove(0);
                listAdapter.notifyDataSetChanged();
                if (contacts.size() == 0) {
                    textEmpty.setVisibility(View.VISIBLE);
                } else {
                    textEmpty.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onReturn(View v) {
        return true;
    }

    @Override
    public boolean onReturned(View v) {
        return true;
    }

    @Override
    public void onProximityUpdate(float[] fs, View v) {

    }

    /**
     * Outcome of a server move. A null connID means failure, and isCustomer chooses between the
     * CUSTOMER and ACTIVE statuses.
     */
    public static class AddContactResult {
        public String connID;
        public int position;
        public Contact contact;
        public boolean isCustomer;

        public AddContactResult(Contact _contact, int _position, String cID, boolean _isCustomer) {
            this.connID = cID;
            this.position = _position;
            this.contact = _contact;
            this.isCustomer = _isCustomer;
        }
    }

    /**
     * Carries the card and the kind of move from onDismissed to the background handler.
     */
    public static class AddContactRequest {
        public Contact contact;
        public int position;
        public boolean isCustomer;

        public AddContactRequest(Contact _contact, boolean isCustomer) {
            this.contact = _contact;
            this.isCustomer = isCustomer;
        }
    }

    /**
     * Cancel path: closes the progress dialog and puts the stored card back on top of the deck.
     */
    public void onEventMainThread(DismissDialog event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        contacts.add(0, selectedContact);
        listAdapter.notifyDataSetChanged();
    }

    public static class DismissDialog {
    }

    /** Finish steps */
    public void onEventAsync(StepDone event) {
        // Runs on a background thread, posted from onCreate when the intent carried stepDone.
        AppInstallAPI.postFinishSteps(this, "7");
    }

    public class StepDone {
    }
    /** End finish steps */
}
