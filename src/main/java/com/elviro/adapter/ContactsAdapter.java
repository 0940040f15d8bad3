/*
 * Feeds a sticky-header list of contacts. Each row shows the phone number with plus signs and
 * whitespace stripped, the name, and a photo loaded with Picasso. Headers group rows by the
 * uppercased first letter of the name. Tapping a row's invite area posts a SelectContactEvent on
 * the default EventBus, and whoever subscribes handles the selection.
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

public class ContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private ArrayList<Contact> contacts;
    private LayoutInflater inflater;

    /**
     * Starts with an empty list and no context or inflater; getView and getHeaderView use the
     * inflater, which only the two-argument constructor sets.
     */
    public ContactsAdapter() {
        contacts = new ArrayList<>();
    }

    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        super();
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
        // The row position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // New rows are inflated and their views cached in a ViewHolder tag; a recycled row reuses
        // the tag, and every field below is set again.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_contact, parent, false);
            holder.numberText = (TextView) view.findViewById(R.id.text_number);
            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.profileImage = (ImageView) view.findViewById(R.id.image_profile);
            holder.inviteLayout = (RelativeLayout) view.findViewById(R.id.layout_invite);
            holder.mainLayout = (AutoBgRelativeLayout) view.findViewById(R.id.layout_main);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        try {
            // Example: "+1 555 0100" shows as "15550100". A null number throws inside the try, and
            // the catch shows empty text instead.
            holder.numberText.setText("" + (contacts.get(position).number).replace("+", "").replaceAll("\\s+",""));
        } catch (Exception ex) {
            holder.numberText.setText("");
        }

        holder.nameText.setText(contacts.get(position).name);

        // Any non-null URL goes to Picasso with the bundled image as placeholder; a null URL loads
        // the bundled image itself.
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

        holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // contacts is read by position at click time, so the event carries the contact at
                // that index when tapped.
                EventBus.getDefault().post(new MemberAreaProspector.SelectContactEvent(position, contacts.get(position), false));
            }
        });

        return view;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HeaderViewHolder holder;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.header_item, parent, false);
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else
            holder = (HeaderViewHolder) view.getTag();

        // The first character is read directly, so each name must be non-null and non-empty; the
        // header shows it uppercased.
        String headerText = "" + (contacts.get(position).name.subSequence(0, 1).charAt(0));
        holder.text.setText("" + (headerText.toUpperCase()));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Uppercased, as the header shows it, so "bob" and "Bob" share the header "B".
        return Character.toUpperCase(contacts.get(position).name.subSequence(0, 1).charAt(0));
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches the row's views so the lookups run once per inflated row.
     */
    class ViewHolder {
        TextView nameText, numberText;
        RelativeLayout inviteLayout;
        AutoBgRelativeLayout mainLayout;
        ImageView profileImage;
    }
}
