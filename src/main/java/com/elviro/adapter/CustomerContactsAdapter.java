/*
 * Binds contacts to RecyclerView rows with invite, call and done controls, and colors the invite
 * and call icons by whether a message was sent or a call made. An install list is matched to each
 * contact by connection id through indexOfInstall. A matching install with a date other than "0"
 * shows an Apple or Android button, and tapping it posts that date. A contact whose mobileType is
 * "notmobile" gets a call-only layout instead of the invite-and-call one. Every tap posts an event
 * on the default EventBus, and contacts and installs are read by index when the tap happens.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.model.Contact;
import com.elviro.model.ContactInstall;
import com.elviro.views.AutoBgButton;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CustomerContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row source: position n shows contact n, and every click handler re-reads it at that index.
     */
    private List<Contact> contacts;
    /**
     * Searched by connection id only, so its order need not follow contacts.
     */
    private List<ContactInstall> installs;
    private Context context;


    /**
     * Holds views for two row layouts, inviteCallLayout and callOnlyLayout; setupDataView makes
     * one visible and hides the other, and clickButton is looked up but not bound.
     */
    public class ViewHolderData extends RecyclerView.ViewHolder {

        public RelativeLayout mainLayout, inviteLayout, callLayout, doneLayout, onlyCallLayout, doneOnlyLayout;
        public TextView nameText;
        public ImageView inviteImage, callImage, profileImage, callImageOnly;
        public AutoBgButton appleButton, androidButton, clickButton;
        public LinearLayout inviteCallLayout, callOnlyLayout;

        public ViewHolderData(View itemView) {
            super(itemView);

            inviteImage = (ImageView) itemView.findViewById(R.id.image_invite);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            callImage = (ImageView) itemView.findViewById(R.id.image_call);
            clickButton = (AutoBgButton) itemView.findViewById(R.id.button_click);
            appleButton = (AutoBgButton) itemView.findViewById(R.id.button_apple);
            androidButton = (AutoBgButton) itemView.findViewById(R.id.button_android);
            callLayout = (RelativeLayout) itemView.findViewById(R.id.layout_call);
            profileImage = (ImageView) itemView.findViewById(R.id.image_profile);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
            inviteLayout = (RelativeLayout) itemView.findViewById(R.id.layout_invite);
            doneLayout = (RelativeLayout) itemView.findViewById(R.id.layout_done);
            inviteCallLayout  = (LinearLayout) itemView.findViewById(R.id.layout_invite_call);
            callOnlyLayout  = (LinearLayout) itemView.findViewById(R.id.layout_call_only);
            callImageOnly = (ImageView) itemView.findViewById(R.id.call_image);
            doneOnlyLayout = (RelativeLayout) itemView.findViewById(R.id.done_only_layout);
            onlyCallLayout = (RelativeLayout) itemView.findViewById(R.id.call_only_layout);
        }

    }

    /**
     * Both lists are kept by reference. installs is only read through indexOfInstall and the
     * click handlers.
     */
    public CustomerContactsAdapter(Context context, List<Contact> contacts, List<ContactInstall> contactInstalls) {
        this.contacts = contacts;
        this.installs = contactInstalls;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_new_active_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ViewHolderData.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private void setupDataView(final ViewHolderData viewHolderData, final int position) {

        viewHolderData.nameText.setText(contacts.get(position).name);

        // A null URL loads the bundled prospector icon, and no placeholder is set while a remote
        // image loads.
        if (contacts.get(position).imageUrl != null) {
            Picasso.with(context)
                    .load(contacts.get(position).imageUrl)
                    .into(viewHolderData.profileImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.icon_prospector)
                    .into(viewHolderData.profileImage);
        }

        // Each flag sets its icon in both branches, so recycled rows are fully reset: a sent
        // message gives invite_green, and a made call gives call_green.
        if(contacts.get(position).isMessageSent)
            viewHolderData.inviteImage.setBackgroundResource(R.drawable.invite_green);
        else
            viewHolderData.inviteImage.setBackgroundResource(R.drawable.gray_active);

        if(contacts.get(position).isCalled)
            viewHolderData.callImage.setBackgroundResource(R.drawable.call_green);
        else
            viewHolderData.callImage.setBackgroundResource(R.drawable.call_active);

        // The handlers read contacts at click time by the position captured at bind, so the event
        // reflects the list as it is when tapped.
        viewHolderData.doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The last argument is 1 here, while ActiveContactsAdapter posts 2.
                EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(position, contacts.get(position), 1));
            }
        });

        viewHolderData.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new MemberAreaProspector.InviteContactEventCustomer(position, contacts.get(position)));
            }
        });

        // -1 when no install matches; the OS button handlers below capture it.
        final int installNum = indexOfInstall(contacts.get(position).CONNid);

        viewHolderData.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The true flag differs from ActiveContactsAdapter, which posts false.
                EventBus.getDefault().post(new MemberAreaProspector.CallEvent(contacts.get(position).number, position, true));
            }
        });

        // Both hidden first, so a recycled row shows no button of another contact's install.
        viewHolderData.androidButton.setVisibility(View.GONE);
        viewHolderData.appleButton.setVisibility(View.GONE);
        if (installNum != -1) {
            // A date of "0" leaves both buttons hidden; appInstallDate must be non-null, since
            // equals is called on it.
            if (installs.get(installNum).appInstallDate.equals("0")) {
                viewHolderData.androidButton.setVisibility(View.GONE);
                viewHolderData.appleButton.setVisibility(View.GONE);
            } else {


                // "ios" in any letter case shows the Apple button, and any other value shows the
                // Android button. Only the chosen button is shown here.
                if (installs.get(installNum).appOS.toLowerCase().equals("iOS".toLowerCase())) {
                    viewHolderData.appleButton.setVisibility(View.VISIBLE);

                    viewHolderData.appleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads installs at installNum on tap, so the date sent belongs to
                            // whatever install sits at that index then.
                            EventBus.getDefault().post(new MemberAreaProspector.OSEvent(installs.get(installNum).appInstallDate));
                        }
                    });
                } else {
                    viewHolderData.androidButton.setVisibility(View.VISIBLE);

                    viewHolderData.androidButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            EventBus.getDefault().post(new MemberAreaProspector.OSEvent(installs.get(installNum).appInstallDate));
                        }
                    });
                }
            }
        }

        // Only the exact, case-sensitive value "notmobile" selects the call-only layout; null or
        // any other value shows the invite-and-call layout. Every branch sets both layouts'
        // visibility, so a recycled row never keeps the previous contact's layout.
        if(contacts.get(position).mobileType != null) {
            if(contacts.get(position).mobileType.equals("notmobile")) {
                // The call-only image follows the same rule as callImage: green once the contact
                // has been called.
                if(contacts.get(position).isCalled)
                    viewHolderData.callImageOnly.setBackgroundResource(R.drawable.call_green);
                else
                    viewHolderData.callImageOnly.setBackgroundResource(R.drawable.call_active);

                viewHolderData.inviteCallLayout.setVisibility(View.GONE);
                viewHolderData.callOnlyLayout.setVisibility(View.VISIBLE);
                // These two listeners are set only in this branch; on rows showing the other
                // layout they stay hidden, keeping whatever listener they last had.
                viewHolderData.callOnlyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Posts the same call event as callLayout, so both call targets behave
                        // alike.
                        EventBus.getDefault().post(new MemberAreaProspector.CallEvent(contacts.get(position).number, position, true));
                    }
                });
                viewHolderData.doneOnlyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(position, contacts.get(position), 1));
                    }
                });
            } else {
                viewHolderData.callOnlyLayout.setVisibility(View.GONE);
                viewHolderData.inviteCallLayout.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolderData.callOnlyLayout.setVisibility(View.GONE);
            viewHolderData.inviteCallLayout.setVisibility(View.VISIBLE);
        }
    }

    // Index of the install with the given connection id, or -1 if there is none.
    public int indexOfInstall(String CONNID) {
        int k = -1;
        int numInstall = installs.size();
        for (int l = 0; l < numInstall; l++) {
            // Installs with a null connID are skipped outright, and CONNID itself must be
            // non-null. The loop stops at the first match, so a later install with the same connID
            // is never reached.
            if(installs.get(l).connID != null && CONNID.equals(installs.get(l).connID)) {
                k = l;
                break;
            }
        }

        return k;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }
}
