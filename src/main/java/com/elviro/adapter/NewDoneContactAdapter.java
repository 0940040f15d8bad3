/*
 * Lists contacts with their name and picture. Each row has two tap targets that post a
 * MemberAreaProspector.ContactDoneEvent on the default EventBus. Both events carry the position
 * and the contact, and the third argument tells the two targets apart: false from the business
 * area, true from the customer area. The contacts list is shared with the caller, so changes show
 * only after the adapter is notified.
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

public class NewDoneContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Contact> contacts;
    private Context context;

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public ImageView profileImage;
        public TextView nameText;
        public AutoBgRelativeLayout mainLayout;
        public RelativeLayout businessLayout, customerLayout;

        public ViewHolderData(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text_name);
            profileImage = (ImageView) view.findViewById(R.id.image_profile);
            mainLayout = (AutoBgRelativeLayout) view.findViewById(R.id.layout_main);
            businessLayout = (RelativeLayout) view.findViewById(R.id.layout_business);
            customerLayout = (RelativeLayout) view.findViewById(R.id.layout_customer);
        }
    }

    /**
     * The context is used only for Picasso loads, and the list is stored as given.
     */
    public NewDoneContactAdapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params and leaves attaching
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_done_contact, parent, false);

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
        // the previous picture.
        if (contacts.get(position).imageUrl != null) {
            Picasso.with(context).load(contacts.get(position).imageUrl).into(holder.profileImage);
        } else {
            Picasso.with(context).load(R.drawable.icon_prospector).into(holder.profileImage);
        }


        // Both listeners are replaced on each bind and capture this bind's position, so a recycled
        // row reports its current contact.
        holder.businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false third argument marks a business-area tap.
                EventBus.getDefault().post(new MemberAreaProspector.ContactDoneEvent(position, contacts.get(position), false));
            }
        });

        holder.customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true third argument marks a customer-area tap and is the only difference
                // from the business event.
                EventBus.getDefault().post(new MemberAreaProspector.ContactDoneEvent(position, contacts.get(position), true));

            }
        });


    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the contact.
        return position;
    }
}
