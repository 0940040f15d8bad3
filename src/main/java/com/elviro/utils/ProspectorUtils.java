/*
 * Turns a contacts cursor into Contact objects that have at least one phone number, running one
 * extra phone query per contact. The outer cursor is only advanced from its current position and
 * is not closed here. Each per-contact phone cursor is opened and closed inside the loop.
 */
package com.elviro.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elviro.model.Contact;

import java.util.ArrayList;

public class ProspectorUtils {
    public static ArrayList<Contact> getContacts(Cursor cur, ContentResolver cr) {
        ArrayList<Contact> contacts = new ArrayList<>();
        while (cur.moveToNext()) {
            // HAS_PHONE_NUMBER is read as a string and parsed; contacts reporting 0 are skipped
            // without a phone query.
            int hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            if (hasPhoneNumber > 0) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String img = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                Contact contact = new Contact();
                contact.id = id;
                contact.name = name;
                contact.imageUrl = img;
                // Every contact added here gets status "ALL".
                contact.status = "ALL";

                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                contact.number = "";
                // Each phone row overwrites number and mobileType, so the last row wins. A contact
                // with a mobile and then a work number ends up with the work number marked
                // "notmobile".
                while (pCur.moveToNext()) {
                    String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) != ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        contact.mobileType = "notmobile";
                    } else {
                        contact.mobileType = "mobile";
                    }
                    contact.number = number;
                }
                pCur.close();
                if (!contact.number.isEmpty()) {
                    /* Discard contacts without a number */
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }
}
