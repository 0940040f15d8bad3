package com.elviro.model;

import java.io.Serializable;

/**
 * Plain holder; duration is a string, so no numeric format is enforced. Serializable, so a
 * dialog's arguments can keep one.
 */
public class WebinarsItem implements Serializable {

    public String title;
    public String image;
    public String duration;
    public String url;
}
