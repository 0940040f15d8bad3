/*
 * Gson-mapped alert record; date and millis both arrive as strings, so neither is parsed or
 * checked here.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class Alert {

    @SerializedName("isNew")
    public boolean isNew;

    @SerializedName("date")
    public String date;

    @SerializedName("repID")
    public String repID;

    @SerializedName("message")
    public String message;

    @SerializedName("millis")
    public String millis;
}
