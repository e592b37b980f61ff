/*
 * Supplies a fixed set of phone rows to anything that queries the contacts authority during a
 * test. put stores the rows in a static array and registers this provider. Every query then
 * returns all of those rows as a cursor with display name, number and type columns, whatever uri,
 * projection, selection or order it was given. Writes change nothing.
 */
package com.torsazo.wenwen.cards;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/** The phone's contacts provider, holding the phone rows a test puts in (name, number, type). */
public class PhoneContacts extends ContentProvider {
    /**
     * Static, so the provider instance Robolectric creates sees the rows the last put call stored;
     * query needs put to have run first.
     */
    private static Object[][] rows;

    /** Registers the provider under the contacts authority with these {name, number, type} rows. */
    static void put(Object[]... phoneRows) {
        rows = phoneRows;
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Creating the provider with this ProviderInfo registers it under the contacts authority,
        // so resolver queries from the app reach query below.
        Robolectric.buildContentProvider(PhoneContacts.class).create(info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Each row must hold exactly three values in this column order, {name, number, type};
        // MatrixCursor.addRow rejects a row of any other length.
        MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE});
        for (Object[] row : rows) {
            cursor.addRow(row);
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
    public Uri insert(Uri uri, ContentValues values) {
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
