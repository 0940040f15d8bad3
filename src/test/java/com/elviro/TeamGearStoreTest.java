/*
 * Drives the team gear store from MemberAreaTeamGear through the item list, the item page, the
 * cart and the PayPal page, checking the cart kept in CacheDB and the form StubServer received at
 * /cgi-bin/webscr. Robolectric records a started activity without showing it, so each screen is
 * built by hand from the intent the previous one fired.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elviro.activity.ListItems;
import com.elviro.activity.MemberAreaCheckout;
import com.elviro.activity.MemberAreaTeamGear;
import com.elviro.activity.WebItemView;
import com.elviro.activity.WebViewPaypal;
import com.elviro.api.PaypalPostAPI;
import com.elviro.db.CacheDB;
import com.elviro.model.Item;
import com.elviro.stub.StubServer;

import org.junit.Test;

import java.util.Map;

public class TeamGearStoreTest extends AppTestBase {

    @Test
    public void j31_itemToCartToPaypalCheckout() throws Exception {
        savedMember();
        Activity gear = start(MemberAreaTeamGear.class);
        click(gear, R.id.button_member_area_team_gear_team_items);
        Activity list = start(ListItems.class, nextStarted(gear));
        // The store feed must yield two rows; row 1 is the cap, whose page gets its price "$19.50"
        // as the title extra.
        waitFor("the store feed", () -> rowCount(list, R.id.list_videos) == 2);
        row(list, R.id.list_videos, 1).findViewById(R.id.layout_main).performClick();
        Intent page = nextStarted(list);
        assertEquals("$19.50", page.getStringExtra("title"));
        // The add click saves something only if WebItemView.item is set, and the list tap set it
        // here; with it null the click returns and the cart stays empty.
        Activity item = start(WebItemView.class, page);
        click(item, R.id.layout_add);
        // A title new to the cart goes in with quantity 1.
        Item inCart = CacheDB.restoreAllItems(app()).data.get(0);
        assertEquals("Team cap", inCart.title);
        assertEquals(1, inCart.quantity);

        Activity cart = start(MemberAreaCheckout.class, nextStarted(item));
        View cap = row(cart, R.id.list_items, 0);
        assertEquals("1 x $19.50", text(cap, R.id.text_quantity));
        // Row 0 is fetched again before each tap because row() lays the list out anew, so each tap
        // reaches the view as currently bound.
        cap.findViewById(R.id.layout_main).performClick();
        row(cart, R.id.list_items, 0).findViewById(R.id.layout_plus).performClick();
        // One plus on the single cap gives 2 x 19.50 = 39.00, shown with a space after the dollar
        // sign, unlike the quantity line.
        assertEquals("$ 39.00", text(row(cart, R.id.list_items, 0), R.id.text_total));
        row(cart, R.id.list_items, 0).findViewById(R.id.layout_checkout_item).performClick();
        Activity paypal = start(WebViewPaypal.class, nextStarted(cart));
        WebView answer = paypal.findViewById(R.id.web_view);
        // WebViewPaypal loads the server's reply into its WebView as data; the wait ends once that
        // load happens.
        waitFor("PayPal's answer", () -> shadowOf(answer).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("payment_status=Unpaid"));
        // The form carries the item's title, the total for its quantity with two decimals, and
        // USD.
        Map<String, String> posted = StubServer.received("/cgi-bin/webscr").get(0);
        assertEquals("Team cap", posted.get("item_name"));
        assertEquals("39.00", posted.get("amount"));
        assertEquals("USD", posted.get("currency_code"));
    }

    @Test
    public void cartCountsRepeatsStopsMinusAtOneAndDeletes() {
        // The third "Team cap" matches the first by title, so the cart ends as cap with quantity 2
        // and jacket with 1. Each round sets the static item before the screen starts, since the
        // add click reads only that.
        for (String title : new String[] {"Team cap", "Team jacket", "Team cap"}) {
            WebItemView.item = new Item();
            WebItemView.item.title = title;
            WebItemView.item.price = "10.00";
            click(start(WebItemView.class), R.id.layout_add);
        }
        Activity cart = start(MemberAreaCheckout.class);
        assertEquals("2 x $10.00", text(row(cart, R.id.list_items, 0), R.id.text_quantity));
        row(cart, R.id.list_items, 0).findViewById(R.id.layout_main).performClick();
        // Three minus taps on quantity 2: the first leaves 1, the other two leave it at 1.
        for (int i = 0; i < 3; i++) {
            row(cart, R.id.list_items, 0).findViewById(R.id.layout_minus).performClick();
        }
        assertEquals(1, CacheDB.restoreAllItems(app()).data.get(0).quantity);
        // Deleting the cap leaves one row, and the stored cart now starts with the jacket.
        row(cart, R.id.list_items, 0).findViewById(R.id.layout_delete).performClick();
        assertEquals(1, rowCount(cart, R.id.list_items));
        assertEquals("Team jacket", CacheDB.restoreAllItems(app()).data.get(0).title);

        // Three at 1.10 are paid as 3.30, with no binary rounding digits.
        Item jacket = CacheDB.restoreAllItems(app()).data.get(0);
        jacket.price = "1.10";
        jacket.quantity = 3;
        // Called directly with the stored jacket: 3 x 1.10 in double arithmetic gives
        // 3.3000000000000003, yet the posted amount must read 3.30.
        PaypalPostAPI.paypalPost(app(), jacket);
        assertEquals("3.30", StubServer.received("/cgi-bin/webscr").get(0).get("amount"));
    }

    /**
     * Reads a view inside a row, where AppTestBase's text needs an Activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
