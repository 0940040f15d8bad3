package com.elviro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.db.CacheDB;
import com.elviro.model.Item;
import com.elviro.model.ItemsData;

import java.util.ArrayList;

/**
 * Shows a store item's HTML (extra "url") under its price (extra "title"). Adding puts the item
 * into the cart that MemberAreaCheckout reads from CacheDB, then opens the cart.
 */
public class WebItemView extends BaseActivity {

    /**
     * Set by the caller before startActivity.
     */
    public static Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_item_view);
        RelativeLayout backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.layout_add);
        TextView titleText = (TextView) findViewById(R.id.text_title);
        WebView web = (WebView) findViewById(R.id.web_view);

        titleText.setText("" + getIntent().getStringExtra("title"));
        web.loadDataWithBaseURL(null, getIntent().getStringExtra("url"), "text/html", "UTF-8", null);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                addToCart();
                startActivity(new Intent(WebItemView.this, MemberAreaCheckout.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Entries are matched by title, as MemberAreaCheckout does: a match gets one more, a new item
     * goes in with quantity 1.
     */
    private void addToCart() {
        ItemsData itemsData = CacheDB.restoreAllItems(this);
        if (itemsData == null || itemsData.data == null) {
            itemsData = new ItemsData();
            itemsData.data = new ArrayList<Item>();
        }
        for (Item cartItem : itemsData.data) {
            if (cartItem.title != null && cartItem.title.equals(item.title)) {
                cartItem.quantity = cartItem.quantity + 1;
                CacheDB.saveAllItems(itemsData, this);
                return;
            }
        }
        item.quantity = 1;
        itemsData.data.add(item);
        CacheDB.saveAllItems(itemsData, this);
    }
}
