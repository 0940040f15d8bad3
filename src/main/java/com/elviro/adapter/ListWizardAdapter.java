/*
 * Supplies rows for an AdapterView from a list of Contact objects, showing each contact's name,
 * number and picture. The list reference is held, not copied. updateData swaps in a new list and
 * calls notifyDataSetChanged so the view asks getCount and getView again.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.model.Contact;
import com.elviro.views.WidthSpecSquareImageView;

import java.util.ArrayList;

public class ListWizardAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Contact> mDataSource;

	public ListWizardAdapter(Context context, ArrayList<Contact> items) {
		mContext = context;
		mDataSource = items;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mDataSource.get(pPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row from list_swipe_wizard and fills both text fields from the Contact at
	 * position. It loads the picture with Picasso, and a null imageUrl loads the bundled
	 * icon_prospector drawable instead, so every row gets an image.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get view for row item
		View rowView = mInflater.inflate(R.layout.list_swipe_wizard, parent, false);
		WidthSpecSquareImageView imagePic = (WidthSpecSquareImageView) rowView.findViewById(R.id.image_pic);
		TextView nameText = (TextView) rowView.findViewById(R.id.name);
		TextView numberText = (TextView) rowView.findViewById(R.id.number);

		Contact item = (Contact) getItem(position);
		nameText.setText(item.name);
		numberText.setText(item.number);
		if (item.imageUrl != null)
			Picasso.with(mContext).load(item.imageUrl).into(imagePic);
		else {
			Picasso.with(mContext).load(R.drawable.icon_prospector).into(imagePic);
		}


		return rowView;
	}

	public void updateData(ArrayList<Contact> item) {
		mDataSource = item;
		notifyDataSetChanged();
	}

}
