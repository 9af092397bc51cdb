/*
 * Loads contact rows from a semicolon-separated CSV file when it is constructed, then applies them
 * to the device contacts in manageAllContacts. Each row becomes a ContactProfile, and its action
 * letter picks delete or add/update. The file is read once, so manageAllContacts only works on the
 * profiles loaded at construction. deleteAllContact is a separate static path that removes every
 * raw contact on the device.
 */
package com.almevel.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactProvisioning {
    public static final char DEFAULT_QUOTE_CHARACTER = '\"';
    public static final char DEFAULT_SEPARATOR = ';';
    public static final int DEFAULT_SKIP_LINES = 0;
    private static final String TAG = "ContactProvisioning";
    String mCsvFilePath;
    List<ContactProfile> mContactProfiles = null;

    /**
     * A missing file or an extension other than csv leaves mContactProfiles null, which
     * manageAllContacts treats as nothing to do and answers false.
     */
    public ContactProvisioning(String csvFilePath) {
        this.mCsvFilePath = csvFilePath;
        File file = new File(csvFilePath);
        if (file.exists()) {
            String fileExt = getFileExt(csvFilePath);
            if (fileExt.equalsIgnoreCase("csv")) {
                getContactsFromCsv();
            }
        }
    }

    /**
     * Example: "/data/list.csv" gives "csv"; a path with no dot has lastIndexOf -1, so the whole
     * path is returned and the csv test fails.
     */
    private static String getFileExt(String path) {
        int pos = path.lastIndexOf(".");
        return path.substring(pos + 1, path.length());
    }

    private void getContactsFromCsv() {
        Log.d(TAG, "[PROV_CONTACT] getContactsFromCsv starts");
        // The list is created before opening the file, so a FileReader failure still leaves an
        // empty list for the size log and for manageAllContacts.
        this.mContactProfiles = new ArrayList<>();
        try {
            CSVParser parserCsv = new CSVParserBuilder().withSeparator(DEFAULT_SEPARATOR).withQuoteChar(DEFAULT_QUOTE_CHARACTER).build();
            CSVReader reader = new CSVReaderBuilder(new FileReader(this.mCsvFilePath)).withCSVParser(parserCsv).withSkipLines(DEFAULT_SKIP_LINES).build();
            try {
                String[] line = reader.readNext();
                while (true) {
                    if (line != null) {
                        // Four columns are family name, given name, number and email; seven add
                        // the work number, department and action. Rows of any other width are
                        // skipped silently.
                        if (line.length == 4) {
                            this.mContactProfiles.add(new ContactProfile(line[0], line[1], line[2], line[3]));
                        } else if (line.length == 7) {
                            this.mContactProfiles.add(new ContactProfile(line[0], line[1], line[2], line[3], line[4], line[5], line[6]));
                        }
                        line = reader.readNext();
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A file that can't be read to its end is not applied at all.
                this.mContactProfiles.clear();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[PROV_CONTACT] getContactsFromCsv ends with size is " + this.mContactProfiles.size());
    }

    /**
     * Returns true whenever at least one profile was loaded, even if individual provider calls
     * failed, because ContactProfile swallows those errors.
     */
    public Boolean manageAllContacts(Context context) {
        Boolean result = false;
        Log.d(TAG, "[PROV_CONTACT] manageAllContacts starts");
        List<ContactProfile> list = this.mContactProfiles;
        if (list != null && list.size() > 0) {
            Iterator<ContactProfile> it = this.mContactProfiles.iterator();
            while (it.hasNext()) {
                ContactProfile profile = it.next();
                if (profile.mAction == null || profile.mAction.isEmpty()) {
                    profile.managePhoneContact(context);
                } else {
                    // Only "D" in any case deletes; "F" and any other letter fall through to
                    // add/update, where managePhoneContact handles the favourite.
                    if (!profile.mAction.toUpperCase().equals("D")) {
                        Log.d(TAG, "[PROV_CONTACT] manageAllContacts default add");
                        profile.managePhoneContact(context);
                    } else {
                        Log.d(TAG, "[PROV_CONTACT] manageAllContacts delete");
                        profile.deleteContact(context);
                    }
                }
            }
            result = true;
        }
        Log.d(TAG, "[PROV_CONTACT] manageAllContacts ends");
        return result;
    }

    /**
     * Deletes each raw contact one id at a time from the Data, RawContacts and Contacts tables, in
     * that order, and returns true even when the query gives no cursor.
     */
    public static Boolean deleteAllContact(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {"_id"};
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("_id");
                Long id = Long.valueOf(cursor.getLong(idIndex));
                Log.d(TAG, "deleteAllContact id : " + id);
                resolver.delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id IN (" + id + ")", null);
                resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "_id IN (" + id + ")", null);
                resolver.delete(ContactsContract.Contacts.CONTENT_URI, "name_raw_contact_id IN (" + id + ")", null);
            }
            cursor.close();
        }
        return true;
    }
}
