/*
 * Stand-in for the device's contacts provider: Robolectric has no provider for the authority
 * com.android.contacts, so this one keeps raw contacts, their data rows and contacts in an
 * in-memory SQLite database (Robolectric runs real SQLite). It serves only what
 * com.almevel.common.ContactProvisioning and ContactProfile use: raw_contacts (insert, query,
 * delete), data (insert, query, update, delete), data/phones and data/emails (query, limited to
 * their mimetype), contacts (update of starred, delete) and applyBatch in one transaction.
 * Simplifications: each raw contact gets a contact of its own, with its own _id and the raw
 * contact as name_raw_contact_id (no aggregation), and a
 * display name is "given family" taken from the structured name row (just one of them when the
 * other is empty), as the device composes it for western names.
 *
 * Register it in a test with
 *   Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsProviderStandIn.AUTHORITY);
 */
package com.almevel.standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class ContactsProviderStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final String NAME_MIMETYPE = "vnd.android.cursor.item/name";
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int EMAILS = 4;
    private static final int CONTACTS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        // raw_contacts keeps only these columns, where the device's table also has sync columns
        // such as deleted, dirty and sourceid; an insert naming any other column throws
        // SQLException here.
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, aggregation_mode INTEGER, account_type TEXT, account_name TEXT)");
        // data1..data5 are TEXT as on the device, so "data2 = 2" compares as text.
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER,"
                + " display_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String mimetype = match == PHONES ? "vnd.android.cursor.item/phone_v2"
                : match == EMAILS ? "vnd.android.cursor.item/email_v2" : null;
        if (mimetype != null) {
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = mimetype;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args;
        }
        // Phone and email queries read the bare data table, so columns the device joins into those
        // views, such as contact_id or display_name, are missing here.
        return mDb.query(table(match), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = mDb.insertOrThrow(table(match), null, values);
        if (match == RAW_CONTACTS) {
            ContentValues contact = new ContentValues();
            contact.put("name_raw_contact_id", id);
            long contactId = mDb.insertOrThrow("contacts", null, contact);
            ContentValues link = new ContentValues();
            link.put("contact_id", contactId);
            mDb.update("raw_contacts", link, "_id = ?", new String[]{String.valueOf(id)});
        } else if (NAME_MIMETYPE.equals(values.getAsString("mimetype"))) {
            updateDisplayName(values.getAsString("raw_contact_id"), values.getAsString("data2"), values.getAsString("data3"));
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the device, an update of a structured name row here leaves display_name
        // unchanged; only an insert recomputes it.
        return mDb.update(table(match(uri)), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The row is removed at once, and a raw contact's data rows and contact stay; the device
        // instead marks a raw contact deleted for its sync adapter and drops its data and a
        // contact left empty.
        return mDb.delete(table(match(uri)), selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDb.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            mDb.setTransactionSuccessful();
            return results;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // The device's provider returns a MIME type per URI; this stub always returns null.
        return null;
    }

    private void updateDisplayName(String rawContactId, String given, String family) {
        String name = given == null || given.isEmpty() ? family
                : family == null || family.isEmpty() ? given : given + " " + family;
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        String[] id = {rawContactId};
        mDb.update("raw_contacts", values, "_id = ?", id);
        mDb.update("contacts", values, "_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)", id);
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        switch (match) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case CONTACTS:
                return "contacts";
            default:
                return "data";
        }
    }
}
