/*
 * Gson wrapper whose "data" key holds the list of Contact records.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsData {

    @SerializedName("data")
    public ArrayList<Contact> data;
}
