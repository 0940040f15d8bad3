/*
 * Plain holder of five public string fields, none annotated or validated.
 */
package com.elviro.model;

public class DeepLinkUser {

    public String connID;
    public String sitename;
    public String name;
    public String number;
    public String select;
}
