package com.elviro.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson contact record; the JSON key "CONNid" must keep its capitalisation exactly. Serializable,
 * so a dialog's arguments can keep one.
 */
public class Contact implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("number")
    public String number;

    @SerializedName("status")
    public String status;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("mobileType")
    public String mobileType;

    @SerializedName("CONNid")
    public String CONNid;

    /**
     * Boolean flags whose keys are missing in the JSON stay false.
     */
    @SerializedName("FromWizard")
    public boolean FromWizard;

    @SerializedName("isAll")
    public boolean isAll;

    @SerializedName("isMessageSent")
    public boolean isMessageSent;

    @SerializedName("isCalled")
    public boolean isCalled;

    @SerializedName("isSelected")
    public boolean isSelected;
}
