/*
 * Binds contacts to RecyclerView rows showing name, cleaned phone number and picture, with three
 * tap areas. Each area posts an event to the default EventBus with the position and the Contact
 * read at click time. Invite and customer both post SelectContactEvent, differing only in a false
 * or true flag, and done posts DoneContactEvent with 0. The adapter only posts events; it changes
 * no data itself.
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
import com.elviro.activity.MemberAreaProspector;
import com.elviro.model.Contact;
import com.elviro.views.AutoBgRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Contact> contacts;
    private Context context;

    public NewContactsAdapter(Context c, List<Contact> items) {
        contacts = items;
        context = c;
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView nameText, numberText;
        public ImageView profileImage;
        public RelativeLayout  doneLayout,inviteLayout,customerLayout;
        public AutoBgRelativeLayout mainLayout;


        public ViewHolderData(View view) {
            super(view);
            customerLayout=view.findViewById(R.id.layout_customer);
            doneLayout=view.findViewById(R.id.layout_done);
            numberText = view.findViewById(R.id.text_number);
            nameText = view.findViewById(R.id.text_name);
            profileImage = view.findViewById(R.id.image_profile);
            inviteLayout = view.findViewById(R.id.layout_invite);
            mainLayout = view.findViewById(R.id.layout_main);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact, parent, false);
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
     * Every bind replaces all three listeners and all text, so a recycled holder keeps nothing
     * from its previous contact.
     */
    private void setupDataView(ViewHolderData viewHolder, final int pos) {
        try {
            // Removes every "+" and all whitespace, so "+1 555 0100" shows as "15550100". A null
            // number throws inside the try, and the catch shows an empty field instead.
            viewHolder.numberText.setText("" + contacts.get(pos).number.replace("+", "").replaceAll("\\s+", ""));
        }
        catch (Exception e){
            viewHolder.numberText.setText("");
        }
        viewHolder.nameText.setText(contacts.get(pos).name);
        // A null imageUrl loads the bundled icon_prospector drawable, so the view is never left
        // with a previous contact's picture.
        if (contacts.get(pos).imageUrl != null)
            Picasso.with(context).load(contacts.get(pos).imageUrl).into(viewHolder.profileImage);
        else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(viewHolder.profileImage);
        }
            viewHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The false flag separates this invite action from the customer action below,
                    // which posts the same event with true.
                    EventBus.getDefault().post(new MemberAreaProspector.SelectContactEvent(pos, contacts.get(pos),false));
                }
            });
        viewHolder.customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MemberAreaProspector.SelectContactEvent(pos, contacts.get(pos),true));
            }
        });
        viewHolder.doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The third argument 0 differs from the 2 posted by NewActiveContactsAdapter's
                    // done action.
                    EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(pos, contacts.get(pos),0));
                }
            });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
