/*
 * Plain holder of three public strings; the install date stays unparsed text.
 */
package com.elviro.model;

public class ContactInstall {

    public String connID;
    public String appOS;
    public String appInstallDate;
}
