package com.elviro.api;

import android.content.Context;

import com.elviro.model.Item;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaypalPostAPI {


    /**
     * Blocks on the network, so it must run off the Android main thread. The amount sent is price
     * times quantity in decimal: "2.50" with quantity 3 gives "7.50", and "1.10" with quantity 3
     * gives "3.30". A null or non-numeric price throws before any request is made. Returns the
     * body, or null on any request failure.
     */
    public static String paypalPost(Context context, Item item) {

        String itemName = item.title;
        String itemAmount = item.price;
        int itemQuantity = item.quantity;

        BigDecimal itemValue = new BigDecimal(itemAmount).multiply(BigDecimal.valueOf(itemQuantity));

        HttpClient httpclient = new DefaultHttpClient();

// Set the action to perform
        HttpPost httppost = new HttpPost("https://www.paypal.com/cgi-bin/webscr");

        String resultFromServer = null;
// Prepare all the parameters

        try {

            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("item_name", itemName));
            pairs.add(new BasicNameValuePair("business", "merchant@shop.example"));
            pairs.add(new BasicNameValuePair("amount", itemValue.toPlainString()));
            pairs.add(new BasicNameValuePair("currency_code", "USD"));

            httppost.setEntity(new UrlEncodedFormEntity(pairs));

// Execute the request

            HttpResponse response = httpclient.execute(httppost);
            response.getEntity();

            BasicResponseHandler responseHandler = new BasicResponseHandler();
            try {
                // BasicResponseHandler throws HttpResponseException for statuses of 300 and above,
                // so those end in a null return.
                resultFromServer = responseHandler.handleResponse(response);
                return  resultFromServer;
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }



        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
