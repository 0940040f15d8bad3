/*
 * Static helpers that read device facts from Android system services: screen height, the secure
 * ANDROID_ID, OS release, an owner name guessed from Google accounts and contacts, the SIM line
 * number and country, and a display device name. The methods share no state and can be called in
 * any order. Four of them catch every exception and fall back to an empty string or null, so
 * callers must handle both.
 */
package com.elviro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {

    /**
     * Returns the default display's height in pixels from Display.getSize; nothing is caught here.
     */
    public static int getScreenHeight(Context c) {

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static String getDeviceID(Context c) {
        try {
            return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception ex) {
            // Any failure reading ANDROID_ID yields an empty string rather than null.
            return "";
        }
    }

    public static String getVersionNumber(Context c) {
        // Release "13" gives "Android_v13".
        return "Android_v" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the last contact display name without an '@' whose email row matches any Google
     * account name; null when there are no matches or no usable account.
     */
    public static String getOwner(Context c) {
        String owner = null;
        try {
            String email;
            Account[] list = AccountManager.get(c).getAccountsByType("com.google");
            // With no Google accounts this index throws, and the catch returns the still-null
            // owner.
            Account account = list[0];
            if (account.name != null) {
                email = account.name;
            } else {
                return null;
            }
            
            List<String> emails = new ArrayList<>();
            emails.add(email);
            
            String selection = ContactsContract.CommonDataKinds.Email.DATA1 + " = ?";
            // Adds one placeholder per extra account: three accounts give "DATA1 = ? or DATA1 = ?
            // or DATA1 = ?", bound to the three names in order.
            for (int i = 1; i < list.length; i++) {
                selection += " or " + ContactsContract.CommonDataKinds.Email.DATA1 + " = ?";
                emails.add(list[i].name);
            }
            String[] mails = emails.toArray(new String[emails.size()]);
            
            Cursor cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, selection, mails, null);
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                // Each qualifying row overwrites owner, so the last one wins; names containing '@'
                // are skipped.
                if (!name.contains("@")) {
                    owner = name;
                }
            }
            cur.close();
            return owner;
        } catch (Exception ignored) {
            return owner;
        }
    }

    /**
     * Returns null when the line number is missing or empty, but an empty string when reading it
     * throws.
     */
    public static String getMobileNumber(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getLine1Number() == null || tm.getLine1Number().isEmpty()) {
                return null;
            } else {
                return tm.getLine1Number();
            }
        }catch (Exception ex) {
            return "";
        }
    }

    public static String getCountry(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // Turns the SIM's ISO country code into a country name in the default locale, e.g.
            // "us" gives "United States" under an English locale.
            Locale loc = new Locale("", simCountry);
            return loc.getDisplayCountry();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: manufacturer "samsung" with model "SM-G960F" gives
        // "Samsung SM-G960F".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, leaving other letters
     * as they are; a non-letter keeps the flag set, so "1abc def" becomes "1Abc Def". Null or
     * empty input comes back unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
}
