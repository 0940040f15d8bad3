/*
 * Keeps app state on the device in Android SharedPreferences. Static setters store values and
 * matching restore methods read them back. Most flags, strings and counters each sit alone in
 * their own private preferences file. The member user and the deep-link user are each spread over
 * one file, with one key per field. Setters stage the value in an Editor and commit it
 * synchronously, returning whether the write reached storage, and getters return a fixed default
 * when nothing is stored. clearSession wipes the member data, the rep id and the device-id flags,
 * but leaves the wizard, language, badge and deep-link files in place.
 */
package com.elviro;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.model.DeepLinkUser;
import com.elviro.model.MemberUser;

/**
 * Holds no instance state: the public constructor exists, but every method is static, so callers
 * pass a Context on each call instead of keeping an instance.
 */
public class SessionStore {
    public SessionStore() {
    }

    /**
     * Each name without a _KEY suffix names a SharedPreferences file, and its _KEY partner is the
     * single key inside that file. Changing either string makes earlier stored data unreachable,
     * because reads would then look under the new name and return the default.
     */
    private static final String SAVE_ISO = "save_iso";

    private static final String SAMPLE_REQUEST = "sample_request";

    private static final String SAVE_LANGUAGE = "save_language";

    private static final String SAVE_REPID = "save_repid";

    /**
     * Despite sitting among the file names, MID is used only as a key inside the FUSION_USER file
     * by the member save and restore methods.
     */
    private static final String MID = "MID";

    private static final String IS_HEALTH = "is_health";

    private static final String IS_POST_WATCH = "is_webinar_watch_post";

    private static final String IS_POST_WATCH_TITLE = "is_webinar_watch_post_title";

    private static final String IS_WATCH = "is_webinar_watch";

    private static final String BADGE_COUNT = "badge_count";

    private static final String BADGE_COUNT_GUEST = "badge_count_guest";

    private static final String STEP_EIGHT_COUNTER = "step_eight_counter";

    private static final String SHOW_RATING_BAR = "show_rating_bar";

    private static final String DEVICE_ID_STRING = "device_id_string";

    private static final String SAVE_LANGUAGE_KEY = "save_language_key";

    private static final String SAVE_IS_LANGUAGE_SELECTOR_LOADED = "save_is_language_selector_loaded";

    private static final String SAVE_IS_LANGUAGE_SELECTOR_LOADED_KEY = "save_is_language_selector_loaded_key";

    private static final String SAVE_ISO_KEY = "save_iso_key";

    private static final String IS_FINISH_ASKING = "is_finish_asking";

    private static final String DEVICE_ID_KEY_GUEST = "device_id_key_guest_new_again";

    private static final String DEVICE_ID_GUEST = "device_id_guest_new_again";

    private static final String DEVICE_ID_STRING_KEY = "device_id_string_key";

    private static final String SAMPLE_REQUEST_KEY = "sample_request_key";

    private static final String IS_FINISH_ASKING_KEY = "is_finish_asking_key";

    private static final String STEP_EIGHT_COUNTER_KEY = "step_eight_counter_key";

    private static final String IS_WIZARD_STEP_ONE = "is_wizard_step_one";

    private static final String IS_WIZARD_STEP_TWO = "is_wizard_step_two";

    private static final String IS_WIZARD_STEP_THREE_FIVE = "is_wizard_step_three_five";

    private static final String IS_WIZARD_STEP_THREE = "is_wizard_step_three";

    private static final String IS_WIZARD_STEP_FOUR = "is_wizard_step_four";

    private static final String IS_WIZARD_STEP_FIVE = "is_wizard_step_five";

    private static final String IS_WIZARD_STEP_SIX = "is_wizard_step_six";

    private static final String IS_WIZARD_STEP_SEVEN = "is_wizard_step_seven";

    private static final String IS_WIZARD_STEP_EIGHT = "is_wizard_step_eight";

    private static final String IS_WIZARD_STEP_ONE_KEY = "is_wizard_step_one_key";

    private static final String IS_WIZARD_STEP_TWO_KEY = "is_wizard_step_two_key";

    private static final String IS_WIZARD_STEP_THREE_KEY = "is_wizard_step_three_key";

    private static final String IS_WIZARD_STEP_THREE_FIVE_KEY = "is_wizard_step_three_five_key";

    private static final String IS_WIZARD_STEP_FOUR_KEY = "is_wizard_step_four_key";

    private static final String IS_WIZARD_STEP_FIVE_KEY = "is_wizard_step_five_key";

    private static final String IS_WIZARD_STEP_SIX_KEY = "is_wizard_step_six_key";

    private static final String IS_WIZARD_STEP_SEVEN_KEY = "is_wizard_step_seven_key";

    private static final String IS_WIZARD_STEP_EIGHT_KEY = "is_wizard_step_eight_key";

    private static final String IS_POST_WATCH_KEY_TITLE = "is_webinar_watch_post_title_key";

    private static final String DEVICE_ID = "device_id_new_again";

    private static final String DEVICE_ID_KEY = "device_id_key_new_again";

    private static final String IS_POST_WATCH_KEY = "is_webinar_watch_post_key";

    private static final String IS_WATCH_KEY = "is_webinar_watch_key";

    private static final String BADGE_COUNT_KEY = "badge_count_key";

    private static final String BADGE_COUNT_GUEST_KEY = "badge_count_guest_key";

    private static final String IS_HEALTH_KEY = "is_health_key";

    private static final String SAVE_REPID_KEY = "save_repid_key";

    /**
     * This is the key inside the SHOW_RATING_BAR file, and it is used only by the
     * restoreIsVersionNameNew and saveIsVersionNameNew pair.
     */
    private static final String SHOW_RATING_BAR_VAL = "show_rating_bar_val";
    /**
     * GUEST_USER, FUSION_USER and DL_USER name files. The other constants up to SAMPLEREQUEST are
     * keys inside the FUSION_USER or DL_USER file, one per field of the stored user object.
     */
    private static final String GUEST_USER = "guestUser";
    private static final String FUSION_USER = "fusionUser";
    private static final String SUCCESS = "SUCCESS";
    private static final String sitename = "sitename";
    private static final String repId = "repId";
    private static final String SCHEDULEONCE = "scheduleOnce";
    private static final String activation = "activation";
    private static final String rank = "rank";
    private static final String rankname = "rankname";
    private static final String MemberName = "MemberName";
    private static final String email = "email";
    private static final String cellphone = "cellphone";
    private static final String countrycode = "countrycode";
    private static final String translate_language = "translation_language";
    private static final String new_timeZone = "new_timeZone";
    private static final String photo_name = "photo_name";
    private static final String ERROR = "ERROR";
    private static final String DL_USER = "dlUser";
    private static final String ForceWizard = "ForceWizard";
    private static final String DL_sitename = "dl_sitename";
    private static final String DL_connID = "dl_connID";
    private static final String DL_select = "dl_select";
    private static final String DL_name = "dl_name";
    private static final String DL_number = "dl_number";
    private static final String SAMPLEREQUEST = "sampleRequest";

    /**
     * Writes the flag and commits on the calling thread, so it blocks until the disk write ends.
     * The returned boolean is the commit result, and false means the value did not reach storage.
     * Every step setter below has this shape, each with its own file and key.
     */
    public static boolean isWizardStepOneDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_ONE, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_ONE_KEY, val);

        return editor.commit();
    }

    /**
     * Reads false until true has been stored, so a fresh install reads as step not done.
     * clearSession never touches the wizard files, so these flags survive a logout.
     */
    public static boolean restoreIsWizardStepOneDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_ONE, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_ONE_KEY, false);
    }

    public static boolean isWizardStepTwoDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_TWO, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_TWO_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepTwoDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_TWO, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_TWO_KEY, false);
    }

    /**
     * THREE_FIVE uses a file separate from THREE, so setting one of these flags never changes what
     * the other reads.
     */
    public static boolean isWizardStepThreeFiveDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_THREE_FIVE, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_THREE_FIVE_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepThreeFiveDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_THREE_FIVE, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_THREE_FIVE_KEY, false);
    }

    public static boolean isWizardStepThreeDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_THREE, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_THREE_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepThreeDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_THREE, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_THREE_KEY, false);
    }

    public static boolean isWizardStepFourDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_FOUR, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_FOUR_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepFourDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_FOUR, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_FOUR_KEY, false);
    }

    public static boolean isWizardStepFiveDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_FIVE, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_FIVE_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepFiveDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_FIVE, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_FIVE_KEY, false);
    }

    public static boolean isWizardStepSixDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_SIX, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_SIX_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepSixDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_SIX, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_SIX_KEY, false);
    }

    public static boolean isWizardStepSevenDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_SEVEN, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_SEVEN_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepSevenDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_SEVEN, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_SEVEN_KEY, false);
    }

    public static boolean isWizardStepEightDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WIZARD_STEP_EIGHT, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WIZARD_STEP_EIGHT_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsWizardStepEightDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WIZARD_STEP_EIGHT, MODE_PRIVATE);
        return prefs.getBoolean(IS_WIZARD_STEP_EIGHT_KEY, false);
    }

    /**
     * The string is stored as given. Passing null removes the key, so the next
     * restoreDeviceIDString returns the empty default.
     */
    public static boolean isSaveDeviceIDString(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_ID_STRING, MODE_PRIVATE).edit();

        editor.putString(DEVICE_ID_STRING_KEY, val);

        return editor.commit();
    }

    /**
     * Returns "" rather than null when nothing is stored. clearSession leaves this file alone,
     * unlike the DEVICE_ID and DEVICE_ID_GUEST flags.
     */
    public static String restoreDeviceIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_STRING, MODE_PRIVATE);
        return prefs.getString(DEVICE_ID_STRING_KEY, "");
    }



    public static boolean isSaveSampleRequest(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAMPLE_REQUEST, MODE_PRIVATE).edit();

        editor.putString(SAMPLE_REQUEST_KEY, val);

        return editor.commit();
    }

    /**
     * Falls back to "" when the key is absent. This file is separate from the sampleRequest field
     * saved with the member user.
     */
    public static String restoreIsSaveSampleRequest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAMPLE_REQUEST, MODE_PRIVATE);
        return prefs.getString(SAMPLE_REQUEST_KEY, "");
    }

    public static boolean isSaveLanguageSelectorLoaded(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_IS_LANGUAGE_SELECTOR_LOADED, MODE_PRIVATE).edit();

        editor.putBoolean(SAVE_IS_LANGUAGE_SELECTOR_LOADED_KEY, val);

        return editor.commit();
    }

    /**
     * Reads false until the selector flag is saved as true.
     */
    public static boolean restoreIsSaveLanguageSelectorLoaded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVE_IS_LANGUAGE_SELECTOR_LOADED, MODE_PRIVATE);
        return prefs.getBoolean(SAVE_IS_LANGUAGE_SELECTOR_LOADED_KEY, false);
    }




    /**
     * Stores whether the location prompt is finished in its own file, which clearSession does not
     * reset.
     */
    public static boolean isFinishAskingForLocation(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_FINISH_ASKING, MODE_PRIVATE).edit();

        editor.putBoolean(IS_FINISH_ASKING_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsFinishAskingForLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_FINISH_ASKING, MODE_PRIVATE);
        return prefs.getBoolean(IS_FINISH_ASKING_KEY, false);
    }

    /**
     * This guest flag is one of the files emptied by clearSession, so after a logout
     * restoreIsSaveDeviceIdGuest reads false again.
     */
    public static boolean isSaveDeviceIdGuest(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_ID_GUEST, MODE_PRIVATE).edit();

        editor.putBoolean(DEVICE_ID_KEY_GUEST, val);

        return editor.commit();
    }

    public static boolean restoreIsSaveDeviceIdGuest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_GUEST, MODE_PRIVATE);
        return prefs.getBoolean(DEVICE_ID_KEY_GUEST, false);
    }

    public static boolean isSaveISO(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_ISO, MODE_PRIVATE).edit();

        editor.putString(SAVE_ISO_KEY, val);

        return editor.commit();
    }

    /**
     * Returns "" when no ISO value has been saved.
     */
    public static String restoreISO(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVE_ISO, MODE_PRIVATE);
        return prefs.getString(SAVE_ISO_KEY, "");
    }

    public static boolean isSaveLanguage(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_LANGUAGE, MODE_PRIVATE).edit();

        editor.putString(SAVE_LANGUAGE_KEY, val);

        return editor.commit();
    }

    /**
     * This is the only string getter here with a non-empty fallback. With no saved value it
     * returns "English", but a stored "" comes back as "", not as "English".
     */
    public static String restoreSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVE_LANGUAGE, MODE_PRIVATE);
        return prefs.getString(SAVE_LANGUAGE_KEY, "English");
    }

    public static boolean isSaveRepId(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_REPID, MODE_PRIVATE).edit();

        editor.putString(SAVE_REPID_KEY, val);

        return editor.commit();
    }

    /**
     * Unlike the ISO and language getters, the default here is null, so callers must check for
     * null. clearSession empties this file, so the result is null after a logout. The member's
     * repId saved by saveFusionUser lives in another file and is not read here.
     */
    public static String restoreRepId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVE_REPID, MODE_PRIVATE);
        return prefs.getString(SAVE_REPID_KEY, null);
    }

    /**
     * This flag is separate from the guest flag in DEVICE_ID_GUEST. clearSession clears both
     * flags.
     */
    public static boolean isSaveDeviceId(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_ID, MODE_PRIVATE).edit();

        editor.putBoolean(DEVICE_ID_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsSaveDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID, MODE_PRIVATE);
        return prefs.getBoolean(DEVICE_ID_KEY, false);
    }

    /**
     * Stores the flag in its own IS_HEALTH file, committed synchronously.
     */
    public static boolean isHealth(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_HEALTH, MODE_PRIVATE).edit();

        editor.putBoolean(IS_HEALTH_KEY, val);

        return editor.commit();
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    public static boolean restoreIsHealth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_HEALTH, MODE_PRIVATE);
        return prefs.getBoolean(IS_HEALTH_KEY, false);
    }

    /**
     * Stores the title string in the IS_POST_WATCH_TITLE file, separate from the boolean in
     * IS_POST_WATCH.
     */
    public static boolean isPostWatchKeyTitle(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_POST_WATCH_TITLE, MODE_PRIVATE).edit();

        editor.putString(IS_POST_WATCH_KEY_TITLE, val);

        return editor.commit();
    }

    /**
     * Returns "" when no title has been stored.
     */
    public static String restoreIsPostWatchKeyTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_POST_WATCH_TITLE, MODE_PRIVATE);
        return prefs.getString(IS_POST_WATCH_KEY_TITLE, "");
    }

    /**
     * Uses the IS_POST_WATCH file, which is distinct from the IS_WATCH file used by
     * isWebinarWatched, so the two flags are independent.
     */
    public static boolean isPostingWebinarDone(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_POST_WATCH, MODE_PRIVATE).edit();

        editor.putBoolean(IS_POST_WATCH_KEY, val);

        return editor.commit();
    }

    public static boolean restoreIsPostingWebinarDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_POST_WATCH, MODE_PRIVATE);
        return prefs.getBoolean(IS_POST_WATCH_KEY, false);
    }

    public static boolean isWebinarWatched(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IS_WATCH, MODE_PRIVATE).edit();

        editor.putBoolean(IS_WATCH_KEY, val);

        return editor.commit();
    }

    /**
     * Reads false unless isWebinarWatched stored true.
     */
    public static boolean restoreIsWebinarWatched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IS_WATCH, MODE_PRIVATE);
        return prefs.getBoolean(IS_WATCH_KEY, false);
    }


    /**
     * All five fields go into the DL_USER file in one commit. A null user throws on the first
     * field access, before commit runs, so nothing is stored. A null field removes that key, so it
     * reads back as null. clearSession does not clear this file.
     */
    public static boolean saveDeepLinkUser(Context context, DeepLinkUser user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DL_USER, MODE_PRIVATE).edit();

        editor.putString(DL_connID, user.connID);
        editor.putString(DL_name, user.name);
        editor.putString(DL_select, user.select);
        editor.putString(DL_sitename, user.sitename);
        editor.putString(DL_number, user.number);


        return editor.commit();
    }


    /**
     * Always returns a new DeepLinkUser, even when nothing was ever saved. In that case all five
     * fields are null, so callers should test a field such as connID, not the object, to see
     * whether a user exists.
     */
    public static DeepLinkUser restoreDeepLinkUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DL_USER, MODE_PRIVATE);

        DeepLinkUser user = new DeepLinkUser();

        user.sitename = prefs.getString(DL_sitename, null);
        user.connID = prefs.getString(DL_connID, null);
        user.select = prefs.getString(DL_select, null);
        user.name = prefs.getString(DL_name, null);
        user.number = prefs.getString(DL_number, null);

        return user;
    }


    /**
     * Writes eighteen fields under their constant keys and applies them with one commit. A field
     * added to the member must also be added to restoreFusionUser under the same key, or it will
     * not round-trip. A null user throws before commit, leaving the stored member as it was.
     */
    public static boolean saveFusionUser(Context context, MemberUser user) {

        SharedPreferences.Editor editor = context.getSharedPreferences(FUSION_USER, MODE_PRIVATE).edit();

        // The repId key here lives in the FUSION_USER file, so saving a member does not change
        // what restoreRepId returns. That value comes only from isSaveRepId.
        editor.putString(SUCCESS, user.SUCCESS);
        editor.putString(sitename, user.sitename);
        editor.putString(repId, user.repId);
        editor.putString(MID, user.MID);
        editor.putString(activation, user.activation);
        editor.putString(rank, user.rank);
        editor.putString(SCHEDULEONCE, user.scheduleOnce);
        editor.putString(SAMPLEREQUEST, user.sampleRequest);
        editor.putString(rankname, user.rankname);
        editor.putString(MemberName, user.MemberName);
        editor.putString(email, user.email);
        editor.putString(countrycode, user.countrycode);
        editor.putString(translate_language, user.translate_language);
        editor.putString(new_timeZone, user.new_timeZone);
        editor.putString(photo_name, user.photo_name);
        editor.putString(ERROR, user.ERROR);
        editor.putString(cellphone, user.cellphone);
        editor.putString(ForceWizard, user.ForceWizard);


        return editor.commit();
    }


    /**
     * Always builds a new MemberUser. After clearSession, or before any save, every field is null;
     * for example, restoreFusionUser(ctx).repId is null, so callers test a field to decide whether
     * a member is logged in.
     */
    public static MemberUser restoreFusionUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FUSION_USER, MODE_PRIVATE);

        MemberUser user = new MemberUser();

        user.SUCCESS = prefs.getString(SUCCESS, null);
        user.sitename = prefs.getString(sitename, null);
        user.repId = prefs.getString(repId, null);
        user.MID = prefs.getString(MID, null);
        user.activation = prefs.getString(activation, null);
        user.rank = prefs.getString(rank, null);
        user.rankname = prefs.getString(rankname, null);
        user.MemberName = prefs.getString(MemberName, null);
        user.email = prefs.getString(email, null);
        user.countrycode = prefs.getString(countrycode, null);
        user.translate_language = prefs.getString(translate_language, null);
        user.new_timeZone = prefs.getString(new_timeZone, null);
        user.photo_name = prefs.getString(photo_name, null);
        user.ERROR = prefs.getString(ERROR, null);
        user.cellphone = prefs.getString(cellphone, null);
        user.sampleRequest = prefs.getString(SAMPLEREQUEST, null);
        // scheduleOnce and ForceWizard are read last here, while the save writes them in the
        // middle. Order does not matter, because each field is read by its own key.
        user.scheduleOnce = prefs.getString(SCHEDULEONCE, null) ;
        user.ForceWizard = prefs.getString(ForceWizard, null) ;

        return user;
    }



    /**
     * Returns 0 when no guest badge count has been stored. This count is kept apart from the
     * member badge in BADGE_COUNT.
     */
    public static int restoreIsGuestBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BADGE_COUNT_GUEST, MODE_PRIVATE);
        return prefs.getInt(BADGE_COUNT_GUEST_KEY, 0);
    }

    /**
     * The value replaces the stored one, with no increment done here. A caller that counts must
     * read with restoreIsEightStepCounter, add, and save the sum, and two such sequences running
     * at once can lose an update.
     */
    public static boolean saveIsEightStepCounter(Context context, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STEP_EIGHT_COUNTER, MODE_PRIVATE).edit();

        editor.putInt(STEP_EIGHT_COUNTER_KEY, val);

        return editor.commit();
    }

    /**
     * Defaults to 0, so the first read of a never-saved counter returns 0.
     */
    public static int restoreIsEightStepCounter(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STEP_EIGHT_COUNTER, MODE_PRIVATE);
        return prefs.getInt(STEP_EIGHT_COUNTER_KEY, 0);
    }

    /**
     * Overwrites the guest badge count. Passing 0 stores 0 rather than removing the key.
     */
    public static boolean saveIsGuestBadgeCount(Context context, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BADGE_COUNT_GUEST, MODE_PRIVATE).edit();

        editor.putInt(BADGE_COUNT_GUEST_KEY, val);

        return editor.commit();
    }


    /**
     * Reads the member badge count from BADGE_COUNT, with 0 when none was saved.
     */
    public static int restoreIsBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BADGE_COUNT, MODE_PRIVATE);
        return prefs.getInt(BADGE_COUNT_KEY, 0);
    }

    /**
     * Saves the member badge count, which clearSession leaves in place.
     */
    public static boolean saveIsBadgeCount(Context context, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BADGE_COUNT, MODE_PRIVATE).edit();

        editor.putInt(BADGE_COUNT_KEY, val);

        return editor.commit();
    }


    /**
     * Returns null, not "", when no value was saved under SHOW_RATING_BAR_VAL.
     */
    public static String restoreIsVersionNameNew(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHOW_RATING_BAR, MODE_PRIVATE);
        return prefs.getString(SHOW_RATING_BAR_VAL, null);
    }

    /**
     * A null argument removes the key, so the next read returns null again.
     */
    public static boolean saveIsVersionNameNew(Context context, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHOW_RATING_BAR, MODE_PRIVATE).edit();

        editor.putString(SHOW_RATING_BAR_VAL, val);

        return editor.commit();
    }

    /**
     * Empties five preference files, each with its own commit, and ignores every commit result, so
     * a failed clear is not reported. Wizard flags, language, ISO, badge counts, counters, webinar
     * flags, the device id string and the deep-link user are not touched and survive the call.
     */
    public static void clearSession(Context context) {
        // The in-memory reference is dropped before any stored data, so readers of
        // Shared.loginUser see null even if a later commit fails.
        Shared.loginUser = null;
        SharedPreferences.Editor editor = context.getSharedPreferences(FUSION_USER, MODE_PRIVATE).edit();
        // clear on the Editor takes effect only at commit, which removes every key in the
        // FUSION_USER file; after it, restoreFusionUser returns an all-null member.
        editor.clear();
        editor.commit();

        //secondary data
        SharedPreferences.Editor repId = context.getSharedPreferences(SAVE_REPID, MODE_PRIVATE).edit();
        // The local named repId hides the repId key constant for the rest of this method. It is an
        // Editor for the SAVE_REPID file, and clearing it makes restoreRepId return null.
        repId.clear();
        repId.commit();

        // Empties the file named by GUEST_USER in the same way as the member file.
        SharedPreferences.Editor editorGuestUser = context.getSharedPreferences(GUEST_USER, MODE_PRIVATE).edit();
        editorGuestUser.clear();
        editorGuestUser.commit();

        // Resets the DEVICE_ID flag, so restoreIsSaveDeviceId reads false after this call.
        SharedPreferences.Editor device_id = context.getSharedPreferences(DEVICE_ID, MODE_PRIVATE).edit();
        device_id.clear();
        device_id.commit();

        // Resets the guest device-id flag as well, so restoreIsSaveDeviceIdGuest reads false.
        SharedPreferences.Editor device_id_guest = context.getSharedPreferences(DEVICE_ID_GUEST, MODE_PRIVATE).edit();
        device_id_guest.clear();
        device_id_guest.commit();

    }


}
