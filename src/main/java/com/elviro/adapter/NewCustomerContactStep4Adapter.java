/*
 * Binds contacts to RecyclerView rows for a selection list, showing name, cleaned number, picture
 * and a selected or unselected background. Tapping an unselected row posts
 * WizardFourActivity.SelectContactEvent with the position and the Contact read at click time;
 * selected rows ignore taps. The adapter never sets isSelected itself, so a row only changes its
 * look after the flag is changed elsewhere and the row is bound again.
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
import com.elviro.activity.WizardFourActivity;
import com.elviro.model.Contact;
import com.elviro.views.AutoBgRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewCustomerContactStep4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; isSelected on each item decides its background and whether it takes taps.
     */
    private List<Contact> contacts;
    private Context context;

    public NewCustomerContactStep4Adapter(Context c, List<Contact> items) {
        contacts = items;
        context = c;
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView nameText, numberText;
        public ImageView profileImage;
        public RelativeLayout inviteLayout;
        public AutoBgRelativeLayout mainLayout;

        public ViewHolderData(View view) {
            super(view);
            numberText = view.findViewById(R.id.text_number);
            nameText = view.findViewById(R.id.text_name);
            profileImage = view.findViewById(R.id.image_profile);
            inviteLayout = view.findViewById(R.id.layout_invite);
            mainLayout = view.findViewById(R.id.layout_main);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wizard_contact, parent, false);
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
     * Number text is cleared before the try. When number is null, the exception is swallowed and
     * the field stays empty instead of keeping a recycled row's number.
     */
    private void setupDataView(ViewHolderData viewHolder, final int pos) {
        viewHolder.numberText.setText("");
        try {
            // Strips "+" and all whitespace: "+1 555 0100" becomes "15550100".
            viewHolder.numberText.setText("" + contacts.get(pos).number.replace("+", "").replaceAll("\\s+", ""));
        }catch (Exception e){

        }
        viewHolder.nameText.setText(contacts.get(pos).name);
        // A null imageUrl loads the bundled icon_prospector drawable, so each bind sets a picture.
        if (contacts.get(pos).imageUrl != null)
            Picasso.with(context).load(contacts.get(pos).imageUrl).into(viewHolder.profileImage);
        else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(viewHolder.profileImage);
        }
        // Selected rows get the selected background and no click listener, so a recycled row drops
        // the one it had. Only the unselected branch attaches a listener that posts
        // SelectContactEvent.
        if (contacts.get(pos).isSelected) {
            viewHolder.inviteLayout.setBackgroundResource(R.drawable.language_selected);
            viewHolder.mainLayout.setOnClickListener(null);
        } else {
            viewHolder.inviteLayout.setBackgroundResource(R.drawable.language_unselected);
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new WizardFourActivity.SelectContactEvent(pos, contacts.get(pos)));
                }
            });
        }
    }

    /**
     * Ids equal positions, so they carry no identity across changes to the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
