/*
 * Gson wrapper whose "data" key holds the list of Alert records.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlertData {

    @SerializedName("data")
    public ArrayList<Alert> data;
}
