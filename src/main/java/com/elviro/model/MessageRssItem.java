/*
 * Gson record for one message item; num and contactID stay strings, so deserialisation does no
 * numeric parsing or range check.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class MessageRssItem {

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("link")
    public String link;

    @SerializedName("contactID")
    public String contactID;

    @SerializedName("num")
    public String num;

    @SerializedName("language")
    public String language;
}
