/*
 * Binds contacts to RecyclerView rows with name, picture, invite and call status icons, and action
 * areas that post events to the default EventBus. Each bind looks up the contact's install record
 * by CONNid in the installs list and shows at most one platform button, depending on that record.
 * The contact's mobileType chooses between the combined invite-and-call layout and a call-only
 * layout. Click listeners capture the position and read contacts.get(pos) when clicked, so they
 * see whatever the list holds at that index then.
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

public class NewActiveContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; getItemCount and every listener index into it by adapter position.
     */
    private List<Contact> contacts;
    /**
     * Searched in order by indexOfInstall on every bind. Only the first record with a matching id
     * counts.
     */
    private List<ContactInstall> installs;
    private Context context;

    public NewActiveContactsAdapter(Context c, List<Contact> items, List<ContactInstall> ins) {
        contacts = items;
        installs = ins;
        context = c;
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public ImageView inviteImage;
        public TextView nameText;
        public ImageView profileImage;
        public AutoBgButton appleButton, androidButton, clickButton;
        public RelativeLayout callLayout, mainLayout, inviteLayout, doneLayout,doneOnlyLayout,onlyCallLayout;
        public LinearLayout callOnlyLayout, inviteCallLayout;
        public ImageView callImage, callImageOnly;

        public ViewHolderData(View view) {
            super(view);
            inviteImage = view.findViewById(R.id.image_invite);
            nameText = view.findViewById(R.id.text_name);
            clickButton = view.findViewById(R.id.button_click);
            appleButton = view.findViewById(R.id.button_apple);
            androidButton = view.findViewById(R.id.button_android);
            callImage = view.findViewById(R.id.image_call);
            callLayout = view.findViewById(R.id.layout_call);
            profileImage = view.findViewById(R.id.image_profile);
            mainLayout = view.findViewById(R.id.layout_main);
            inviteLayout = view.findViewById(R.id.layout_invite);
            doneLayout = view.findViewById(R.id.layout_done);
            inviteCallLayout = view.findViewById(R.id.layout_invite_call);
            callOnlyLayout = view.findViewById(R.id.layout_call_only);
            callImageOnly = view.findViewById(R.id.call_image);
            doneOnlyLayout=view.findViewById(R.id.done_only_layout);
            onlyCallLayout=view.findViewById(R.id.call_only_layout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_new_active_contact, parent, false);
        return new ViewHolderData(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Rebinds every part of the row on each call: text, picture, icons, listeners, button
     * visibility and layout choice. A null imageUrl falls back to icon_prospector. isMessageSent
     * and isCalled each pick between a green drawable and a gray or active one.
     */
    private void setupDataView(ViewHolderData viewHolder, final int pos) {

        viewHolder.nameText.setText(contacts.get(pos).name);
        if (contacts.get(pos).imageUrl != null)
            Picasso.with(context).load(contacts.get(pos).imageUrl).into(viewHolder.profileImage);
        else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(viewHolder.profileImage);
        }
        if (contacts.get(pos).isMessageSent)
            viewHolder.inviteImage.setBackgroundResource(R.drawable.invite_green);
        else
            viewHolder.inviteImage.setBackgroundResource(R.drawable.gray_active);
        if (contacts.get(pos).isCalled)
            viewHolder.callImage.setBackgroundResource(R.drawable.call_green);
        else
            viewHolder.callImage.setBackgroundResource(R.drawable.call_active);

        viewHolder.doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third argument is 2 here and in the call-only branch, while
                // NewContactsAdapter posts 0 for its done action.
                EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(pos, contacts.get(pos),2));
            }
        });
        viewHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MemberAreaProspector.InviteContactEvent(pos, contacts.get(pos)));
            }
        });

        // Holds -1 when no install record carries this contact's CONNid; the final value is
        // captured by the button listeners below.
        final int installNum = indexOfInstall(contacts.get(pos).CONNid);
        viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trailing false is passed unchanged in every CallEvent this adapter posts.
                EventBus.getDefault().post(new MemberAreaProspector.CallEvent(contacts.get(pos).number, pos, false));
            }
        });
        // Both hidden first, so a recycled row shows no button of another contact's install.
        viewHolder.androidButton.setVisibility(View.GONE);
        viewHolder.appleButton.setVisibility(View.GONE);
        if (installNum != -1) {
            // A record whose appInstallDate is the string "0" shows neither button. Any other
            // value shows one button that posts that value in an OSEvent.
            if (installs.get(installNum).appInstallDate.equals("0")) {
                viewHolder.androidButton.setVisibility(View.GONE);
                viewHolder.appleButton.setVisibility(View.GONE);
            } else {
                // appOS is compared to "ios" ignoring case, so "iOS" or "IOS" pick the Apple
                // button. Any other value, including an empty string, picks the Android button.
                if (installs.get(installNum).appOS.toLowerCase().equals("iOS".toLowerCase())) {
                    viewHolder.appleButton.setVisibility(View.VISIBLE);
                    viewHolder.appleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the record again at click time through the captured index, so
                            // the result depends on installs still holding that record at that
                            // index.
                            EventBus.getDefault().post(new MemberAreaProspector.OSEvent(installs.get(installNum).appInstallDate));
                        }
                    });
                } else {
                    viewHolder.androidButton.setVisibility(View.VISIBLE);
                    viewHolder.androidButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new MemberAreaProspector.OSEvent(installs.get(installNum).appInstallDate));
                        }
                    });
                }
            }
        }
        // Only the exact string "notmobile" switches to the call-only layout; a null or any other
        // mobileType shows the invite-and-call layout.
        if (contacts.get(pos).mobileType != null) {
            if (contacts.get(pos).mobileType.equals("notmobile")) {
                // The call-only layout has its own call icon, so isCalled is applied to it as well
                // as to callImage above.
                if (contacts.get(pos).isCalled)
                    viewHolder.callImageOnly.setBackgroundResource(R.drawable.call_green);
                else
                    viewHolder.callImageOnly.setBackgroundResource(R.drawable.call_active);
                viewHolder.inviteCallLayout.setVisibility(View.GONE);
                viewHolder.callOnlyLayout.setVisibility(View.VISIBLE);

                // These two listeners are set only when the call-only layout is shown.
                viewHolder.callOnlyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MemberAreaProspector.CallEvent(contacts.get(pos).number, pos, false));
                    }
                });
                viewHolder.doneOnlyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(pos, contacts.get(pos),2));
                    }
                });
            } else {
                viewHolder.callOnlyLayout.setVisibility(View.GONE);
                viewHolder.inviteCallLayout.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.callOnlyLayout.setVisibility(View.GONE);
            viewHolder.inviteCallLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns the index of the first install whose connID equals CONNid, or -1 when none does or
     * the list is empty. Each bind calls it once and scans the whole list in the worst case.
     */
    public int indexOfInstall(String CONNid) {
        int lng = installs.size();
        for (int i = 0; i < lng; i++)
            if (CONNid.equals(installs.get(i).connID)) {
                return i;
            }
        return -1;
    }

    /**
     * Ids are plain positions, so they change when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
