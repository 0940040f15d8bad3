/*
 * Gson record for a video; title, url, language and video_id all stay plain strings.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("language")
    public String language;

    @SerializedName("video_id")
    public String video_id;
}
