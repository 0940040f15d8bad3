/*
 * Binds a list of contacts to rows and letter headers for a sticky-header list, each row showing a
 * name and a profile picture loaded with Picasso. getView and getHeaderView reuse recycled views
 * through holder objects stored as the view tag. getHeaderId groups rows by the upper-cased first
 * letter of the name, which is the same letter the header shows. Tapping a row's done area posts a
 * ContactDoneEvent on the default EventBus with the row's position and contact, and the adapter
 * itself never changes the list.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.model.Contact;
import com.elviro.views.AutoBgRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DoneContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is kept by reference as passed in, so changes the caller makes show up in getCount
     * and getView once the adapter is notified.
     */
    private ArrayList<Contact> contacts;

    /**
     * This constructor starts with an empty list and sets neither context nor inflater, so getView
     * and getHeaderView depend on the inflater that only the other constructor sets.
     */
    public DoneContactsAdapter() {
        contacts = new ArrayList<Contact>();
    }

    public DoneContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever contacts are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its views are stored in a holder tagged on the row. Later binds read the holder back
        // instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_done_contact, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.image_profile);
            holder.mainLayout = (AutoBgRelativeLayout) convertView.findViewById(R.id.layout_main);
            holder.doneLayout = (RelativeLayout) convertView.findViewById(R.id.layout_done);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(contacts.get(position).name);

        // Each branch hands the ImageView a new load, so a recycled row never keeps the previous
        // contact's picture. With no URL, the placeholder drawable itself is loaded.
        if (contacts.get(position).imageUrl != null) {
            Picasso.with(context)
                    .load(contacts.get(position).imageUrl)
                    .placeholder(R.drawable.image)
                    .into(holder.profileImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.image)
                    .into(holder.profileImage);
        }

        // A new listener replaces the old one on each bind, so a recycled row posts the position
        // and contact it currently shows.
        holder.doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MemberAreaProspector.ContactDoneEvent(position, contacts.get(position), false));
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Reads the first character of the name, so every name must be non-null and non-empty. For
        // example, "bob" gives the header text "B".
        String headerText = "" + contacts.get(position).name.subSequence(0, 1).charAt(0);
        holder.text.setText("" + headerText.toUpperCase());

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Case is folded as in the header text, so "anna" and "Anna" share the header "A". Equal
        // letters must be adjacent in the list to share one header.
        return Character.toUpperCase(contacts.get(position).name.subSequence(0, 1).charAt(0));
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView nameText;
        ImageView profileImage;
        RelativeLayout doneLayout;
        AutoBgRelativeLayout mainLayout;
    }
}
