/*
 * Gson wrapper whose "data" key holds the list of MessageRssItem records.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageRssItemData {

    @SerializedName("data")
    public ArrayList<MessageRssItem> data;
}
