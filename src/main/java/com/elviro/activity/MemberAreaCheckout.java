/*
 * Shows the cart items kept in CacheDB and lets the user change a quantity, delete an item, or
 * check one out. ShowEvent records the selected item in the item field; QuantityEvent and
 * DeleteEvent then act on that selection by matching its title against a fresh read of the cache,
 * saving the whole list back and refilling the adapter's shared list. CheckoutEvent passes its
 * item through a static field of the activity it then starts.
 */
package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.adapter.ItemCheckoutAdapter;
import com.elviro.db.CacheDB;
import com.elviro.model.Item;
import com.elviro.model.ItemsData;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MemberAreaCheckout extends BaseActivity {
	
	private RelativeLayout backToGuest;
	private RelativeLayout emptyViewLayout;
	
	private PreCachingLayoutManager layoutManager;
	
	private ItemCheckoutAdapter checkoutAdapter;
	/**
	 * Shared with the adapter, so every update clears and refills it in place.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	private RecyclerView itemsList;
	
	/**
	 * Starts as a placeholder rather than null, so the quantity check in the QuantityEvent handler
	 * can run before any item has been selected.
	 */
	private Item item = new Item();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_member_checkout);
		// Registered here and unregistered in onDestroy, so the list events are handled only while
		// this screen exists.
		EventBus.getDefault().register(this);
		
		backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
		itemsList = (RecyclerView) this.findViewById(R.id.list_items);
		emptyViewLayout = (RelativeLayout) this.findViewById(R.id.layout_empty_view);
		
		backToGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
			}
		});
		
		layoutManager = new PreCachingLayoutManager(this.getBaseContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
		itemsList.setLayoutManager(layoutManager);
		
		setupAdapter();
	}
	
	@Override
	protected void onDestroy() {
		item = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void setupAdapter() {
		if (checkoutAdapter == null) {
			checkoutAdapter = new ItemCheckoutAdapter(this.getBaseContext(), items);
		}
		itemsList.setAdapter(checkoutAdapter);
		
		loadFeed();
	}
	
	private void loadFeed() {
		ItemsData itemsData = CacheDB.restoreAllItems(MemberAreaCheckout.this);
		if (itemsData != null) {
			emptyViewLayout.setVisibility(itemsData.data.isEmpty() ? View.VISIBLE : View.GONE);
			items.clear();
			items.addAll(itemsData.data);
			// The adapter's currentPosition is static and so can outlive an earlier screen;
			// resetting it to -1 on each load starts the list in a fresh state.
			ItemCheckoutAdapter.currentPosition = -1;
			checkoutAdapter.notifyDataSetChanged();
		} else {
			// Also shown when the cache returns null.
			emptyViewLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Works on a fresh copy read from the cache, not on this.items, and changes only the first
	 * entry whose title matches the selection. The selection is then pointed at that cached entry,
	 * so the next quantity check sees the new value. The whole list is saved even when nothing
	 * matched.
	 */
	public void editItem(boolean isAdd) {
		ArrayList<Item> items = new ArrayList<Item>();
		ItemsData itemsData = CacheDB.restoreAllItems(MemberAreaCheckout.this);
		if (itemsData != null) {
			items = itemsData.data;
			int size = items.size();
			for (int i = 0; i < size; i++) {
				if (items.get(i).title.equals(item.title)) {
					if (isAdd) {
						items.get(i).quantity = items.get(i).quantity + 1;
						item = items.get(i);
						break;
					} else {
						items.get(i).quantity = items.get(i).quantity - 1;
						item = items.get(i);
						break;
					}
				}
			}
			ItemsData editedData = new ItemsData();
			editedData.data = items;
			CacheDB.saveAllItems(editedData, MemberAreaCheckout.this);
			this.items.clear();
			this.items.addAll(items);
			checkoutAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the first entry whose title matches the selection, saves the shortened list and
	 * refreshes the screen.
	 */
	public void deleteItem() {
		ArrayList<Item> items = new ArrayList<Item>();
		ItemsData itemsData = CacheDB.restoreAllItems(MemberAreaCheckout.this);
		if (itemsData != null) {
			items = itemsData.data;
			int size = items.size();
			for (int i = 0; i < size; i++) {
				if (items.get(i).title.equals(item.title)) {
					items.remove(i);
					// The loop bound was read before removal, so stopping here keeps get(i) from
					// running past the end of the shortened list.
					break;
				}
			}
			ItemsData editedData = new ItemsData();
			editedData.data = items;
			CacheDB.saveAllItems(editedData, MemberAreaCheckout.this);
			this.items.clear();
			this.items.addAll(items);
			checkoutAdapter.notifyDataSetChanged();
			// Only deletion can empty the cart, so only this path updates the empty view after a
			// change.
			emptyViewLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	public static class ShowEvent {
		public int position;
		public Item item;
		
		public ShowEvent(Item item, int position) {
			this.item = item;
			this.position = position;
		}
	}
	
	/**
	 * Records which item the following quantity, delete or checkout actions apply to; the position
	 * is carried by the event but not read here.
	 */
	public void onEventMainThread(ShowEvent event) {
		item = event.item;
		checkoutAdapter.notifyDataSetChanged();
	}
	
	public static class CheckoutEvent {
		public Item item;
		
		public CheckoutEvent(Item item) {
			this.item = item;
		}
	}
	
	public void onEventMainThread(CheckoutEvent event) {
		// The item is passed through a static field rather than an Intent extra, and it must be
		// set before the activity is started.
		WebViewPaypal.item = event.item;
		startActivity(new Intent(MemberAreaCheckout.this, WebViewPaypal.class));
	}
	
	public static class DeleteEvent {
		
	}
	
	public void onEventMainThread(DeleteEvent event) {
		deleteItem();
	}
	
	public static class QuantityEvent {
		public boolean isAdd;
		
		public QuantityEvent(boolean isAdd) {
			this.isAdd = isAdd;
		}
	}
	
	public void onEventMainThread(QuantityEvent event) {
		if (event.isAdd) {
			editItem(true);
		} else {
			// Quantities never drop below 1 here: at 2 a decrease gives 1, and at 1 it is ignored,
			// so deleting is the only way to remove an item.
			if (item.quantity>1) {
				editItem(false);
			}
		}
	}
	
}
