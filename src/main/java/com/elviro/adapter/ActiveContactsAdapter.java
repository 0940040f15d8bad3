/*
 * Feeds a sticky-header contact list. Each row shows a contact's name, photo and sent state, and
 * each header shows the uppercased first letter of the name. Taps on a row's done, invite, call
 * and OS controls post events on the default EventBus rather than acting here. A second list of
 * installs is matched to contacts by connection id through indexOfInstall. A matching install with
 * a date other than "0" shows an OS button. Both lists are held by reference, so changes the
 * caller makes to them appear once the list redraws.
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
import com.elviro.model.ContactInstall;
import com.elviro.views.AutoBgButton;
import com.elviro.views.AutoBgRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ActiveContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter  {

    /**
     * Used only to get Picasso and the inflater, and set only by the three-argument constructor.
     */
    private Context context;
    /**
     * Row source: position n is contact n, and getCount, getItem and both header methods index it
     * directly.
     */
    private ArrayList<Contact> contacts;
    /**
     * Searched by connection id, not by position, so its order and size need not match contacts.
     */
    private ArrayList<ContactInstall> installs;
    
    private LayoutInflater inflater;

    /**
     * Starts with two empty lists and no context or inflater; getView and getHeaderView use the
     * inflater, which only the other constructor sets.
     */
    public ActiveContactsAdapter() {
    	installs = new ArrayList<>();
        contacts = new ArrayList<>();

    }

    public ActiveContactsAdapter(Context context, ArrayList<Contact> contacts, ArrayList<ContactInstall> installs) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.installs = installs;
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
		// The id is the row position, so it changes when rows are inserted or removed above.
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        ViewHolder holder;
        // With no recycled row offered, a new row is inflated and its views are cached in a
        // ViewHolder tag; a recycled row reuses the tag, and every field below is set again.
        if(view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_active_contact, parent, false);
            holder.nameText = (TextView)view.findViewById(R.id.text_name);
            holder.osButton = (AutoBgButton)view.findViewById(R.id.button_os);
            holder.callLayout = (RelativeLayout)view.findViewById(R.id.layout_call);
            holder.installLayout = (RelativeLayout)view.findViewById(R.id.layout_install);
            holder.profileImage = (ImageView)view.findViewById(R.id.image_profile);
            holder.mainLayout = (AutoBgRelativeLayout)view.findViewById(R.id.layout_main);
            holder.inviteLayout = (RelativeLayout)view.findViewById(R.id.layout_invite);
            holder.doneLayout = (RelativeLayout)view.findViewById(R.id.layout_done);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder)view.getTag();

        holder.nameText.setText(contacts.get(position).name);
        // A null or empty URL loads the bundled image directly; a non-empty URL shows the bundled
        // image as placeholder while the remote one loads.
        if(contacts.get(position).imageUrl != null) {
        	if(contacts.get(position).imageUrl.isEmpty())
        		Picasso.with(context)
                    .load(R.drawable.image)
                    .into(holder.profileImage);
        	else
        		Picasso.with(context)
	                .load(contacts.get(position).imageUrl)
	                .placeholder(R.drawable.image)
	                .into(holder.profileImage);
        }
        else {
    		Picasso.with(context)
        		.load(R.drawable.image)
        		.into(holder.profileImage);
        }
         

        // Both branches set the background, so a recycled row never keeps the gray of a sent
        // contact.
        if(contacts.get(position).isMessageSent)
        	holder.mainLayout.setBackgroundResource(R.color.lightGray);
        else
        	holder.mainLayout.setBackgroundResource(android.R.color.white);
      
        // The listeners capture only position and read contacts at click time, so the event
        // carries whatever contact sits at that index when tapped.
        holder.doneLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			 
                // The last argument is 2 here, while CustomerContactsAdapter posts 1 for its done
                // taps.
                EventBus.getDefault().post(new MemberAreaProspector.DoneContactEvent(position, contacts.get(position), 2));
    		 }
    	});
    	
    	holder.inviteLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			 
                EventBus.getDefault().post(new MemberAreaProspector.InviteContactEvent(position, contacts.get(position)));
    		 }
    	});
    	
    	// Computed once per bind; -1 when no install has this contact's connection id.
    	final int installNum = indexOfInstall(contacts.get(position).CONNid);
    	
    	holder.callLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			 
                // The false flag differs from CustomerContactsAdapter, which posts true for the
                // same event.
                EventBus.getDefault().post(new MemberAreaProspector.CallEvent(contacts.get(position).number,position,false));
    		 }
    	});
    	
    	// Hidden first, so a recycled row shows no button of another contact's install.
    	holder.osButton.setVisibility(View.GONE);
    	if(installNum != -1) {
    		// An install date of "0" keeps the button hidden; the date must be non-null, since
    		// equals is called on it.
    		if(installs.get(installNum).appInstallDate.equals("0"))
    			holder.osButton.setVisibility(View.GONE);
    		else {
    			holder.osButton.setVisibility(View.VISIBLE);
    			// Case-insensitive match on "ios": "IOS" or "iOS" picks the iOS image, and any
    			// other value, such as "android", picks the Android one.
    			if(installs.get(installNum).appOS.toLowerCase().equals("iOS".toLowerCase()))
    				holder.osButton.setBackgroundResource(R.drawable.ios);
    			else
    				holder.osButton.setBackgroundResource(R.drawable.and);
    			holder.osButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					 
                        // installNum was fixed at bind time, so the date posted is that of the
                        // install at that index when tapped.
                        EventBus.getDefault().post(new MemberAreaProspector.OSEvent(installs.get(installNum).appInstallDate));
    				 }
    			});
    		}
    	}
    	
        return view;
    }
    
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
    	View view = convertView;
        HeaderViewHolder holder;
        if(view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.header_item, parent, false);
            holder.text = (TextView)view.findViewById(R.id.text);
            view.setTag(holder);
        }
        else
            holder = (HeaderViewHolder)view.getTag();

        // Reads the first character directly, so every name must be non-null and at least one
        // character long; "emma" gives the header "E".
        String headerText = "" + (contacts.get(position).name.subSequence(0, 1).charAt(0));
        holder.text.setText("" + (headerText.toUpperCase()));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the uppercased first character, as the header shows it, so "alice" and
        // "Alice" share the header "A".
        return Character.toUpperCase(contacts.get(position).name.subSequence(0, 1).charAt(0));
    }
    
    class HeaderViewHolder {
        TextView text;
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row; installLayout is
     * looked up but not bound here.
     */
    class ViewHolder {
        TextView nameText;
        AutoBgButton osButton;
        AutoBgRelativeLayout mainLayout;
        RelativeLayout callLayout;
        RelativeLayout installLayout;
        RelativeLayout inviteLayout;
        RelativeLayout doneLayout;


        ImageView profileImage;
    }

    // Index of the install with the given connection id, or -1 if there is none.
    public int indexOfInstall(String CONNID) {
    	// Linear scan returning the first match; CONNID must be non-null, while an install with a
    	// null connID simply does not match.
    	int k = -1;
    	int numInstall = installs.size();
		for(int l = 0; l < numInstall; l++) {
			if(CONNID.equals(installs.get(l).connID)) {
				k = l;
				break;
			}
		}
		
		return k;
    }

}
