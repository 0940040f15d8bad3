// Test-only stand-in for the phone's Contacts provider: holds inserted contacts and answers the app's two queries.
package com.elviro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Once install registers it under the contacts authority, it keeps every inserted row in one
 * in-memory list and answers both Contacts and Phone queries from that list.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * One ContentValues per add call, kept in insertion order. delete and update do nothing, so
     * rows are only ever added.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /** Gives the app an empty address book. */
    static void install() {
        // Creates a new provider with an empty row list under ContactsContract.AUTHORITY, so
        // resolver calls on Contacts URIs reach it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one phone number of the given type, or none when number is null. */
    static void add(String id, String name, String number, int type) {
        ContentValues row = new ContentValues();
        row.put(Contacts._ID, id);
        row.put(Contacts.DISPLAY_NAME, name);
        // A null number is stored as it is. query then reports HAS_PHONE_NUMBER 0 for that row and
        // returns no phone row for it.
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, row);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // For id "2" this returns the given URI ending in /2.
        return Uri.withAppendedPath(uri, values.getAsString(Contacts._ID));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Only Phone.CONTENT_URI returns phone rows; any other URI gets the contact list.
        // Projection, selection and order are ignored.
        boolean phones = uri.equals(Phone.CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(phones ? new String[] {Phone.NUMBER, Phone.TYPE}
                : new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_URI});
        for (ContentValues row : rows) {
            String number = row.getAsString(Phone.NUMBER);
            if (!phones) {
                // Every row is listed, with HAS_PHONE_NUMBER set to 1 or 0 depending on whether a
                // number was stored, and no photo.
                cursor.addRow(new Object[] {row.get(Contacts._ID), row.get(Contacts.DISPLAY_NAME), number == null ? 0 : 1, null});
            } else if (number != null && row.getAsString(Contacts._ID).equals(args[0])) {
                cursor.addRow(new Object[] {number, row.get(Phone.TYPE)});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
