/*
 * Adds, updates, stars or deletes one entry in the Android contacts provider, described by names,
 * phone numbers, an email, a department and an action letter. Entries are matched by display name,
 * in either "family+given" or "given family" form, against raw contacts. managePhoneContact
 * inserts a new raw contact with all its data rows in one batch when nothing matches. Otherwise it
 * updates or inserts each data row of every match, then sets the starred flag. deleteContact
 * removes the matches from the Data, RawContacts and Contacts tables. Failures are logged and
 * swallowed, so callers never see an exception from the provider work.
 */
package com.almevel.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactProfile {
    public static final String DEPARTMENT = "SERVICE";
    public static final String EMAIL = "EMAIL";
    public static final String NUMBER = "NUMBER";
    public static final String PRONUMBER = "PRONUMBER";
    private static final String TAG = "ContactProfile";
    /**
     * Action letter from a seven-column row: "F" (any case) stars the contact, and
     * ContactProvisioning treats "D" as delete; it is null for four-column profiles.
     */
    String mAction;
    String mEmail;
    String mFamilyName;
    String mGivenName;
    String mNumber;
    /**
     * mProNumber and mService stay null for four-column profiles, which makes the add and update
     * paths skip the work phone and organization rows.
     */
    String mProNumber;
    String mService;

    /**
     * Every argument is trimmed, so none may be null or the constructor throws
     * NullPointerException.
     */
    ContactProfile(String familyName, String givenName, String number, String email) {
        this.mFamilyName = familyName.trim();
        this.mGivenName = givenName.trim();
        this.mNumber = number.trim();
        this.mEmail = email.trim();
        Log.d(TAG, "[PROV_CONTACT] new " + toString());
    }

    /**
     * The extra three values are trimmed too and must be non-null; an empty action string is not
     * null, so the optional rows are still written, with empty values.
     */
    ContactProfile(String familyName, String givenName, String number, String email, String proNumber, String service, String action) {
        this(familyName, givenName, number, email);
        this.mProNumber = proNumber.trim();
        this.mService = service.trim();
        this.mAction = action.trim();
    }

    public String toString() {
        return "ContactProfile[familyName=" + this.mFamilyName + ", givenName=" + this.mGivenName + " , number=" + this.mNumber + " , email=" + this.mEmail + "]";
    }

    /**
     * The starred flag is written after every call, so a profile whose action is not "F" unstars a
     * contact that matched by name.
     */
    public void managePhoneContact(Context context) {
        ArrayList<Long> contactId = getContactIdByName(context);
        if (contactId.isEmpty()) {
            addPhoneContact(context);
        } else {
            Iterator<Long> it = contactId.iterator();
            while (it.hasNext()) {
                Long id = it.next();
                updateContact(context, id.toString());
            }
        }
        String action = this.mAction;
        // Example: action "f" becomes "F" after toUpperCase and sets starred to 1, while null, ""
        // or "D" all give 0.
        setFavorite(context, (action == null || !action.toUpperCase().equals("F")) ? 0 : 1);
    }

    /**
     * Deletes all raw contacts whose display name matches, in Data, RawContacts, Contacts order.
     * The ids are raw contact ids, so the contacts are found by the raw contact that names them.
     */
    public void deleteContact(Context context) {
        Log.d(TAG, "[PROV_CONTACT] deleteContact");
        // List.toString gives text like "[12, 15]", and stripping the brackets and spaces leaves
        // "12,15" for the IN clause.
        String list = getContactIdByName(context).toString().replace("[", "").replace("]", "").replace(" ", "");
        if (list.isEmpty()) {
            // An empty match list would leave "IN ( )", which is not valid SQL, so the placeholder
            // id keeps the clause well formed.
            list = "-1";
        }
        Log.d(TAG, "[PROV_CONTACT] deleteContact list id: " + list);
        deleteContactURI(context, ContactsContract.Data.CONTENT_URI, list, "raw_contact_id");
        deleteContactURI(context, ContactsContract.RawContacts.CONTENT_URI, list, "_id");
        deleteContactURI(context, ContactsContract.Contacts.CONTENT_URI, list, "name_raw_contact_id");
    }

    /**
     * Updates the aggregate Contacts table rather than raw contacts, so it uses the display names
     * and not the ids.
     */
    private void setFavorite(Context context, int isFavorite) {
        try {
            Log.d(TAG, "[PROV_CONTACT] setFavorite FamilyName[" + this.mFamilyName + "]  name[" + this.mGivenName + "]");
            ContentValues updateInfo = new ContentValues();
            updateInfo.put("starred", Integer.valueOf(isFavorite));
            String where = "display_name = ? OR display_name = ?";
            // Example: family "Lee" and given "Sam" match the display names "LeeSam" or "Sam Lee",
            // the same two forms getContactIdByName uses.
            String[] whereArgs = {this.mFamilyName + this.mGivenName, this.mGivenName + " " + this.mFamilyName};
            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, updateInfo, where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "[PROV_CONTACT] setFavorite Exception " + e.getMessage());
        }
    }

    private void addPhoneContact(Context context) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // The list is empty here, so the index is 0, and every later insert back-references
            // that raw contact so all rows join it inside one batch.
            int rawContactInsertIndex = ops.size();
            // Null account type and name put the raw contact in no sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("aggregation_mode", ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT).withValue("account_type", null).withValue("account_name", null).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data3", this.mFamilyName).withValue("data2", this.mGivenName).build());
            // The number and email rows are always added, even when their text is empty; the
            // number is typed mobile and the email work.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", this.mNumber).withValue("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", this.mEmail).withValue("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
            if (this.mProNumber != null) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", this.mProNumber).withValue("data2", ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
            }
            if (this.mService != null) {
                // Column data5 of an organization row is its department field.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactInsertIndex).withValue("mimetype", "vnd.android.cursor.item/organization").withValue("data5", this.mService).withValue("data2", ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
            }
            // applyBatch applies the operations in list order, so the raw contact insert at index
            // 0 exists before the data rows that refer to it.
            context.getContentResolver().applyBatch("com.android.contacts", ops);
            Log.i(TAG, "[PROV_CONTACT] addPhoneContact AGGREGATION DEFAULT contactIndex=" + rawContactInsertIndex + "  " + toString());
        } catch (RemoteException e) {
            Log.e(TAG, "[PROV_CONTACT] addPhoneContact RemoteException " + e.getMessage());
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            Log.e(TAG, "[PROV_CONTACT] addPhoneContact OperationApplicationException " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For each field, an existing value is overwritten in place and a missing one is inserted as a
     * new Data row on this raw contact. The email and organization lookups match every row of that
     * mimetype, while phone rows are split by data2, with 2 as the TYPE_MOBILE and 3 as the
     * TYPE_WORK value written by addPhoneContact. Any exception stops the remaining fields and is
     * only printed.
     */
    private void updateContact(Context context, String id) {
        try {
            String isWhereId = "raw_contact_id = ?";
            String[] isWhereId_arg = {id};
            String AND_IS_RAW_CONTACT_NUMBER = "raw_contact_id = ? AND data2 = 2";
            String isEmailWhere = "raw_contact_id = ? AND mimetype = ?";
            String[] isEmailWhere_arg = {id, "vnd.android.cursor.item/email_v2"};
            String AND_IS_RAW_CONTACT_NUMBER_ARG = "raw_contact_id = ? AND mimetype = ? AND data2 = 2";
            String[] isWhere_arg_Number = {id, "vnd.android.cursor.item/phone_v2"};
            String AND_IS_RAW_CONTACT_PRONUMBER = "raw_contact_id = ? AND data2 = 3";
            String AND_IS_RAW_CONTACT_PRONUMBER_ARG = "raw_contact_id = ? AND mimetype = ? AND data2 = 3";
            String isServiceWhere = "raw_contact_id = ? AND mimetype = ?";
            String[] isServiceWhere_arg = {id, "vnd.android.cursor.item/organization"};
            if (getContactInfo(context, AND_IS_RAW_CONTACT_NUMBER, isWhereId_arg, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data1") != null) {
                updateField(context, AND_IS_RAW_CONTACT_NUMBER_ARG, isWhere_arg_Number, "data1", this.mNumber);
            } else {
                insertNewField(context, NUMBER, id);
            }
            if (getContactInfo(context, isWhereId, isWhereId_arg, ContactsContract.CommonDataKinds.Email.CONTENT_URI, "data1") != null) {
                updateField(context, isEmailWhere, isEmailWhere_arg, "data1", this.mEmail);
            } else {
                insertNewField(context, EMAIL, id);
            }
            // The work number and the department are only touched for seven-column profiles, where
            // they are non-null.
            if (this.mProNumber != null) {
                if (getContactInfo(context, AND_IS_RAW_CONTACT_PRONUMBER, isWhereId_arg, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data1") != null) {
                    updateField(context, AND_IS_RAW_CONTACT_PRONUMBER_ARG, isWhere_arg_Number, "data1", this.mProNumber);
                } else {
                    insertNewField(context, PRONUMBER, id);
                }
            }
            if (this.mService != null) {
                if (getContactInfo(context, isServiceWhere, isServiceWhere_arg, ContactsContract.Data.CONTENT_URI, "data5") != null) {
                    updateField(context, isServiceWhere, isServiceWhere_arg, "data5", this.mService);
                } else {
                    insertNewField(context, DEPARTMENT, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the value into every Data row that the where clause matches, not just the first.
     */
    private void updateField(Context context, String isWhere, String[] isWhere_arg, String columnId, String updateNewValue) {
        ContentValues updateInfo = new ContentValues();
        updateInfo.put(columnId, updateNewValue);
        context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, updateInfo, isWhere, isWhere_arg);
    }

    /**
     * The inserted row carries only what getInsertValues builds, so an unknown field name inserts
     * a row holding just the raw contact id.
     */
    private void insertNewField(Context context, String field, String id) {
        ContentValues updateInfo = getInsertValues(field, id);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, updateInfo);
    }

    /**
     * Maps one of the four field-name constants to the values of a Data row for raw contact id.
     * The switch on hashCode only selects a case when equals confirms the name; any other string
     * leaves c at 65535, and only raw_contact_id is put. The rows it builds match those
     * addPhoneContact writes: number as mobile, pro number as work phone, email as work, and
     * service as organization department.
     */
    private ContentValues getInsertValues(String field, String id) {
        ContentValues newData = new ContentValues();
        newData.put("raw_contact_id", id);
        char c = 65535;
        switch (field.hashCode()) {
            case -1981034679:
                if (field.equals(NUMBER)) {
                    c = 0;
                    break;
                } else {
                    c = 65535;
                    break;
                }
            case -1592831339:
                if (field.equals(DEPARTMENT)) {
                    c = 1;
                    break;
                } else {
                    c = 65535;
                    break;
                }
            case 66081660:
                if (field.equals(EMAIL)) {
                    c = 2;
                    break;
                } else {
                    c = 65535;
                    break;
                }
            case 2021337110:
                if (field.equals(PRONUMBER)) {
                    c = 3;
                    break;
                } else {
                    c = 65535;
                    break;
                }
            default:
                c = 65535;
                break;
        }
        if (c == 0) {
            newData.put("mimetype", "vnd.android.cursor.item/phone_v2");
            newData.put("data1", this.mNumber);
            newData.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        } else if (c == 1) {
            newData.put("mimetype", "vnd.android.cursor.item/organization");
            newData.put("data5", this.mService);
            newData.put("data2", ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
        } else if (c == 2) {
            newData.put("mimetype", "vnd.android.cursor.item/email_v2");
            newData.put("data1", this.mEmail);
            newData.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        } else if (c == 3) {
            newData.put("mimetype", "vnd.android.cursor.item/phone_v2");
            newData.put("data1", this.mProNumber);
            newData.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        return newData;
    }

    /**
     * Returns the requested column of the first matching row, or null when no row matches. A row
     * whose value is null also returns null, which makes updateContact insert a second row rather
     * than update.
     */
    private String getContactInfo(Context context, String where, String[] where_arg, Uri uri, String columnId) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{columnId}, where, where_arg, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(columnId);
            result = cursor.getString(columnIndex);
        }
        Log.d(TAG, "[PROV_CONTACT] getContactInfo: " + result + " " + this.mGivenName);
        cursor.close();
        return result;
    }

    /**
     * The id list is placed straight into the selection text with no bound arguments, so it must
     * already be a comma-separated list of numbers.
     */
    private void deleteContactURI(Context context, Uri uri, String list, String idColumn) {
        context.getContentResolver().delete(uri, idColumn + " IN ( " + list + ")", null);
    }

    /**
     * Returns the ids of every raw contact whose display name matches either form, in cursor
     * order; the list is empty, not null, when nothing matches or the query gives no cursor.
     */
    private ArrayList<Long> getContactIdByName(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"_id"};
        String selection = "display_name = ? OR display_name = ?";
        String[] selectionArgs = {this.mFamilyName + this.mGivenName, this.mGivenName + " " + this.mFamilyName};
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        ArrayList<Long> ids = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int idIndex = cursor.getColumnIndex("_id");
                Long id = Long.valueOf(cursor.getLong(idIndex));
                ids.add(id);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }
}
