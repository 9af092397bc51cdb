/*
 * Runs ContactProvisioning against a contacts provider registered with Robolectric and checks the
 * resulting rows through the ContactsContract tables. Each file holds one contact per line as
 * semicolon-separated fields: last name, first name, phone and email. These may be followed by a
 * second phone, a department and a one-letter flag, where F stars the contact and D deletes it, in
 * either case. A display name that already exists is updated in place rather than added twice.
 * manageAllContacts returns false when the file yields no contact.
 */
package com.almevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.almevel.standin.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactProvisioningTest {
    /**
     * Mimetype values of the ContactsContract data kinds for the structured name, phone, email and
     * organization rows.
     */
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String ORG = "vnd.android.cursor.item/organization";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider for the contacts authority, so the ContentResolver queries below
        // reach it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsProviderStandIn.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Writes the CSV text to a new temporary file of that name and runs the provisioning on its
     * path; the name matters because the extension is checked.
     */
    private boolean provision(String name, String csv) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        return new ContactProvisioning(file.getPath()).manageAllContacts(context);
    }

    /** Value of column in the named contact's Data row of that mimetype (and data2 type, unless null). */
    private String data(String displayName, String mimetype, String type, String column) {
        String rawId;
        try (Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                "display_name = ?", new String[]{displayName}, null)) {
            // Exactly one raw contact must carry the name, so a duplicate insert fails here rather
            // than one of the rows being picked.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            rawId = c.getString(0);
        }
        // data2 holds the type of phone, email and organization rows; a null type skips that
        // filter and takes the first matching row.
        String sel = "raw_contact_id = ? AND mimetype = ?" + (type == null ? "" : " AND data2 = ?");
        String[] args = type == null ? new String[]{rawId, mimetype} : new String[]{rawId, mimetype, type};
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{column}, sel, args, null)) {
            // Null when the contact has no row of that kind, for example no organization row for a
            // four-field line.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int count(android.net.Uri uri, String selection, String... args) {
        // Counts the matching rows of the table; a null selection counts them all.
        try (Cursor c = resolver.query(uri, new String[]{"_id"}, selection, args, null)) {
            return c.getCount();
        }
    }

    private int starred(String displayName) {
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"starred"},
                "display_name = ?", new String[]{displayName}, null)) {
            // Assumes the contact exists; starred is 1 for a favourite and 0 otherwise.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void csvRowsOfFourAndSevenFieldsBecomeDeviceContacts() throws Exception {
        // The first line has four fields and a padded first name, which is trimmed to give the
        // display name Ann Smith. The second line has seven fields and ends with a lowercase f
        // flag.
        assertTrue(provision("contacts.CSV",
                "Smith; Ann ;0601020304;ann@example.com\n"
                        + "Stone;Bob;0611;bob@example.com;0199;Sales;f\n"));

        assertEquals(2, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals("Smith", data("Ann Smith", NAME, null, "data3"));
        // In ContactsContract, phone type 2 is mobile and 3 is work, email type 2 is work and
        // organization type 1 is work. data3 of the name row is the family name, and data5 of the
        // organization row is the department.
        assertEquals("0601020304", data("Ann Smith", PHONE, "2", "data1"));
        assertEquals("ann@example.com", data("Ann Smith", EMAIL, "2", "data1"));
        // A four-field line creates no organization row and leaves the contact unstarred.
        assertNull(data("Ann Smith", ORG, null, "data5"));
        assertEquals(0, starred("Ann Smith"));
        assertEquals("0611", data("Bob Stone", PHONE, "2", "data1"));
        assertEquals("0199", data("Bob Stone", PHONE, "3", "data1"));
        assertEquals("Sales", data("Bob Stone", ORG, "1", "data5"));
        assertEquals(1, starred("Bob Stone"));
    }

    @Test
    public void aKnownNameIsUpdatedInPlaceAndMissingFieldsAreAdded() throws Exception {
        provision("first.csv", "Smith;Ann;0601;ann@old.com\n");
        // The second file names the same contact, so its values overwrite the first ones. The
        // second phone, the department and the star are added to the existing raw contact.
        provision("second.csv", "Smith;Ann;0699;ann@new.com;0102;Support;F\n");

        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, null));
        // Only one mobile phone row remains, so the update replaced 0601 rather than adding 0699
        // beside it.
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data2 = 2"));
        assertEquals("0699", data("Ann Smith", PHONE, "2", "data1"));
        assertEquals("ann@new.com", data("Ann Smith", EMAIL, null, "data1"));
        assertEquals("0102", data("Ann Smith", PHONE, "3", "data1"));
        assertEquals("Support", data("Ann Smith", ORG, "1", "data5"));
        assertEquals(1, starred("Ann Smith"));

        // A later run without "F" clears the star.
        provision("third.csv", "Smith;Ann;0699;ann@new.com\n");
        assertEquals(0, starred("Ann Smith"));
    }

    @Test
    public void actionDDeletesOnlyTheNamedContact() throws Exception {
        // A contact inserted outside provisioning must survive deletions by name.
        ContentValues other = new ContentValues();
        other.put("display_name", "Carol Other");
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, other);
        provision("add.csv", "Smith;Ann;0601;ann@x.com\nStone;Bob;0611;bob@x.com\n");
        // D lines need only the name fields. A name with no contact is skipped and does not make
        // the result false.
        assertTrue(provision("delete.csv", "Smith;Ann;;;;;d\nNobody;Here;;;;;D\n"));

        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI, "display_name = ?", "Bob Stone"));
        // Deleting removes the contact's data rows and aggregate, not only its raw contact.
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "data1 = ?", "ann@x.com"));
        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, "display_name = ?", "Ann Smith"));
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, "display_name = ?", "Carol Other"));
    }

    @Test
    public void deleteAllContactEmptiesTheContacts() throws Exception {
        provision("add.csv", "Smith;Ann;0601;ann@x.com\nStone;Bob;0611;bob@x.com;;;\n");

        // deleteAllContact clears raw contacts, data rows and aggregates alike.
        assertTrue(ContactProvisioning.deleteAllContact(context));

        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, null));
        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, null));
    }

    @Test
    public void filesOrRowsThatHoldNoContactGiveFalse() throws Exception {
        // An empty file, lines with three or five fields, a non-csv extension and a missing file
        // all give false. The extension check ignores case, since contacts.CSV was accepted
        // earlier.
        assertFalse(provision("empty.csv", ""));
        assertFalse(provision("counts.csv", "Smith;Ann;0601\nSmith;Ann;0601;a@x.com;0102\n"));
        assertFalse(provision("contacts.txt", "Smith;Ann;0601;ann@x.com\n"));
        assertFalse(new ContactProvisioning(new File(tmp.getRoot(), "missing.csv").getPath()).manageAllContacts(context));
        // None of these inputs added a contact, not even the valid line in the file with the wrong
        // extension.
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI, null));
    }
}
