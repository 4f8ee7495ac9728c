/*
 * Host stand-in for the phone's contacts provider (authority "com.android.contacts"): contacts
 * with a name and maybe a photo, their phone rows, and the lookup of a number with the phone's
 * number matching.
 */
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProvider extends SqliteProvider {

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data15 BLOB)",
                "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("phone_lookup")) {
            return lookup(path.get(1), projection);
        } else if (path.get(0).equals("data")) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        } else if (path.size() == 3) {
            // contacts/<id>/photo
            return db.query("contacts", projection, and("_id = " + Long.parseLong(path.get(1)), "data15 IS NOT NULL"),
                    null, null, null, null);
        } else if (path.size() == 2) {
            selection = and("_id = " + Long.parseLong(path.get(1)), selection);
        }
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor lookup(String number, String[] projection) {
        MatrixCursor found = new MatrixCursor(projection);
        Cursor phones = db.rawQuery("SELECT p.data1, c._id, c.display_name FROM phones p JOIN contacts c ON c._id = p.contact_id", null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(0))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Any projected column but _id gets the display name here; the phone's
                    // provider fills each column with its own value.
                    row[i] = projection[i].equals("_id") ? phones.getLong(1) : phones.getString(2);
                }
                found.addRow(row);
            }
        }
        phones.close();
        return found;
    }

    /** contacts: a contact (display_name, data15 for a photo); data/phones: a phone row (contact_id, data1). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any uri but data makes a contact here, whereas Android refuses inserts into contacts and
        // makes them from raw contacts.
        return insert(uri.getPathSegments().get(0).equals("data") ? "phones" : "contacts", uri, values);
    }
}
