/*
 * Binds a list of Contact objects to RecyclerView rows that show each contact's name, profile
 * picture and call and invite status icons. onCreateViewHolder inflates a row and onBindViewHolder
 * passes it to setupDataView, which reads the contact at that position and resets every per-row
 * state. Taps on the call and invite areas post WizardFiveActivity events on the default EventBus
 * with the contact and its position, and the subscriber does the work. The adapter keeps the
 * caller's list by reference, so edits to it appear only after the adapter is notified.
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
import com.elviro.activity.WizardFiveActivity;
import com.elviro.model.Contact;
import com.elviro.views.AutoBgButton;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewCustomerContactStep5Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Contact> contacts;
    private Context context;

    /**
     * Looks up the child views once per inflated row, so later binds reuse the references instead
     * of searching the view tree.
     */
    public class ViewHolderData extends RecyclerView.ViewHolder {

        public ImageView inviteImage, callImage, profileImage, callImageOnly;
        public TextView nameText;
        public AutoBgButton clickButton, appleButton, androidButton;
        public RelativeLayout mainLayout, callOnlyLayout, callLayout, inviteLayout;
        public LinearLayout inviteCallOnlyLayout;

        public ViewHolderData(View view) {
            super(view);
            inviteImage = (ImageView) view.findViewById(R.id.image_invite);
            nameText = (TextView) view.findViewById(R.id.text_name);
            callImage = (ImageView) view.findViewById(R.id.image_call);
            callImageOnly = (ImageView) view.findViewById(R.id.image_call_only);
            clickButton = (AutoBgButton) view.findViewById(R.id.button_click);
            callOnlyLayout = (RelativeLayout) view.findViewById(R.id.layout_call_only);
            inviteCallOnlyLayout = (LinearLayout) view.findViewById(R.id.layout_call_invite);
            appleButton = (AutoBgButton) view.findViewById(R.id.button_apple);
            androidButton = (AutoBgButton) view.findViewById(R.id.button_android);
            callLayout = (RelativeLayout) view.findViewById(R.id.layout_call);
            profileImage = (ImageView) view.findViewById(R.id.image_profile);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
            inviteLayout = (RelativeLayout) view.findViewById(R.id.layout_invite);
        }
    }

    /**
     * The context is used only for Picasso image loads. The list is stored as given, so the caller
     * and the adapter share it.
     */
    public NewCustomerContactStep5Adapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it,
        // because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_step_5, parent, false);

        return new ViewHolderData(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a ViewHolderData for every view type.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private void setupDataView(final ViewHolderData holder, final int position) {

        holder.nameText.setText(contacts.get(position).name);
        // A null imageUrl falls back to the bundled prospector icon, so a recycled row never keeps
        // the previous contact's picture.
        if (contacts.get(position).imageUrl != null) {
            Picasso.with(context).load(contacts.get(position).imageUrl).into(holder.profileImage);
        } else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(holder.profileImage);
        }

        // Both branches set a background, so a recycled row always shows the current contact's
        // call state: green once called, the active icon otherwise.
        if (contacts.get(position).isCalled) {
            holder.callImage.setBackgroundResource(R.drawable.call_green);
        } else {
            holder.callImage.setBackgroundResource(R.drawable.call_active);
        }

        if (contacts.get(position).isMessageSent) {
            holder.inviteImage.setBackgroundResource(R.drawable.invite_green);
        } else {
            holder.inviteImage.setBackgroundResource(R.drawable.gray_active);
        }

        // The listener is replaced on each bind and captures this bind's position, so a tap
        // reports the contact the row shows now.
        holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new WizardFiveActivity.InviteContactEvent(position, contacts.get(position)));
            }
        });

        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CallEvent takes the contact before the position, which is the reverse of
                // InviteContactEvent's argument order.
                EventBus.getDefault().post(new WizardFiveActivity.CallEvent(contacts.get(position), position));

            }
        });

        // Only the exact, case-sensitive value "notmobile" swaps the call-and-invite pair for the
        // single call area. A null or any other value, such as "mobile", shows the pair.
        if (contacts.get(position).mobileType != null) {
            if (contacts.get(position).mobileType.equals("notmobile")) {
                // The call-only icon follows the same isCalled rule as the call icon in the pair.
                if (contacts.get(position).isCalled) {
                    holder.callImageOnly.setBackgroundResource(R.drawable.call_green);
                } else {
                    holder.callImageOnly.setBackgroundResource(R.drawable.call_active);
                }

                // Each branch sets both visibilities, so a recycled row cannot keep the layout of
                // a contact of the other kind.
                holder.inviteCallOnlyLayout.setVisibility(View.GONE);
                holder.callOnlyLayout.setVisibility(View.VISIBLE);
                // The call-only area posts the same CallEvent as the call area in the pair, so the
                // subscriber sees no difference between them.
                holder.callOnlyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new WizardFiveActivity.CallEvent(contacts.get(position), position));

                    }
                });
            } else {
                holder.callOnlyLayout.setVisibility(View.GONE);
                holder.inviteCallOnlyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A contact with no mobileType is shown the same way as a mobile one.
            holder.callOnlyLayout.setVisibility(View.GONE);
            holder.inviteCallOnlyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the contact.
        return position;
    }
}
