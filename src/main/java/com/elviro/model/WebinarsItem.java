package com.elviro.model;

/**
 * Plain holder; duration is a string, so no numeric format is enforced.
 */
public class WebinarsItem {

    public String title;
    public String image;
    public String duration;
    public String url;
}
