/*
 * Gson record for a member's profile and response flags; every value maps to a String, including
 * activation, rank, SUCCESS and ERROR, so callers compare text rather than booleans or numbers.
 */
package com.elviro.model;

import com.google.gson.annotations.SerializedName;

public class MemberUser {

    @SerializedName("MID")
    public String MID;

    @SerializedName("sitename")
    public String sitename;

    @SerializedName("repId")
    public String repId;

    @SerializedName("photo_name")
    public String photo_name;

    @SerializedName("MemberName")
    public String MemberName;

    @SerializedName("activation")
    public String activation;

    /**
     * Two JSON keys differ from their field names, sample_request here and ScheduleOnce below, so
     * renaming either field leaves its JSON key unchanged.
     */
    @SerializedName("sample_request")
    public String sampleRequest;

    @SerializedName("rank")
    public String rank;

    @SerializedName("rankname")
    public String rankname;

    @SerializedName("email")
    public String email;

    @SerializedName("new_timeZone")
    public String new_timeZone;

    @SerializedName("countrycode")
    public String countrycode;

    @SerializedName("ForceWizard")
    public String ForceWizard;

    @SerializedName("cellphone")
    public String cellphone;

    @SerializedName("ERROR")
    public String ERROR;

    @SerializedName("SUCCESS")
    public String SUCCESS;

    @SerializedName("ScheduleOnce")
    public String scheduleOnce;

    @SerializedName("translate_language")
    public String translate_language;
}
