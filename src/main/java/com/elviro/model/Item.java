/*
 * Gson record for an item; quantity maps to an int, so a missing key leaves it at zero, while
 * price stays an unparsed string.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("featuredImage")
    public String featuredImage;

    @SerializedName("price")
    public String price;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("link")
    public String link;
}
