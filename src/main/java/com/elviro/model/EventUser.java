/*
 * Gson record for an event whose upper-case JSON keys match the field names exactly; every value,
 * including price and date, stays an unparsed string.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class EventUser {

    @SerializedName("EVENT_LOCATION")
    public String EVENT_LOCATION;

    @SerializedName("EVENT_NOTES")
    public String EVENT_NOTES;

    @SerializedName("EVENT_IMAGE")
    public String EVENT_IMAGE;

    @SerializedName("EVENT_URL")
    public String EVENT_URL;

    @SerializedName("EVENT_PRICE")
    public String EVENT_PRICE;

    @SerializedName("EVENT_TITLE")
    public String EVENT_TITLE;

    @SerializedName("EVENT_DATE")
    public String EVENT_DATE;
}
