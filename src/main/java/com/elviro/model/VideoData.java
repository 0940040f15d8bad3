/*
 * Gson wrapper whose "data" key holds the list of Video records.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoData {

    @SerializedName("data")
    public ArrayList<Video> data;
}
