/*
 * Binds contacts to RecyclerView rows that show the name, a cleaned-up number and a picture, and
 * marks which contacts are selected. Selection comes from each contact's isSelected flag. Tapping
 * an unselected row posts a WizardSixActivity.SelectContactEvent on the default EventBus with the
 * position and contact. The change shows only after the list owner updates the flag and the row is
 * bound again.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.activity.WizardSixActivity;
import com.elviro.model.Contact;
import com.elviro.views.AutoBgRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewCustomerContactStep6Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Contact> contacts;
    private Context context;

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public ImageView profileImage;
        public TextView nameText, numberText;
        public AutoBgRelativeLayout mainLayout;
        public RelativeLayout inviteLayout;

        public ViewHolderData(View view) {
            super(view);
            numberText = (TextView) view.findViewById(R.id.text_number);
            nameText = (TextView) view.findViewById(R.id.text_name);
            profileImage = (ImageView) view.findViewById(R.id.image_profile);
            inviteLayout = (RelativeLayout) view.findViewById(R.id.layout_invite);
            mainLayout = (AutoBgRelativeLayout) view.findViewById(R.id.layout_main);

        }
    }

    /**
     * The list is kept by reference, and the context is used only for Picasso loads.
     */
    public NewCustomerContactStep6Adapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params and leaves attaching
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wizard_contact, parent, false);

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
        try {
            // Removes every plus sign and every run of whitespace. For example, "+49 170 123"
            // becomes "49170123". A null number throws inside the try block and the catch blanks
            // the field, so any failure leaves the text empty.
            holder.numberText.setText(contacts.get(position).number.replace("+", "").replaceAll("\\s+", "") + "");
        } catch (Exception e) {
            holder.numberText.setText("");
        }

        holder.nameText.setText(contacts.get(position).name);
        // Without an imageUrl, the bundled prospector icon replaces whatever the recycled row
        // showed before.
        if (contacts.get(position).imageUrl != null) {
            Picasso.with(context).load(contacts.get(position).imageUrl).into(holder.profileImage);
        } else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(holder.profileImage);
        }

        // The selected background is the only mark of selection. This branch has no click
        // listener, so a recycled row drops the one it had.
        if (contacts.get(position).isSelected) {
            holder.inviteLayout.setBackgroundResource(R.drawable.language_selected);
            holder.mainLayout.setOnClickListener(null);
        } else {
            holder.inviteLayout.setBackgroundResource(R.drawable.language_unselected);
            // The listener captures this bind's position, so the event names the contact the row
            // shows now.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new WizardSixActivity.SelectContactEvent(position, contacts.get(position)));
                }
            });
        }


    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the contact.
        return position;
    }
}
