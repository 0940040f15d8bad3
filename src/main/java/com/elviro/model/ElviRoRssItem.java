/*
 * Plain holder of an RSS item's strings, including separate link and linkUrl fields.
 */
package com.elviro.model;

public class ElviRoRssItem {

    public String title;
    public String description;
    public String linkUrl;
    public String link;
    public String imageUrl;
    public String mp3File;
    public String featuredImage;
}
