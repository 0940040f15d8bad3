/*
 * Gson wrapper whose "data" key holds the list of Item records.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemsData {

    @SerializedName("data")
    public ArrayList<Item> data;
}
