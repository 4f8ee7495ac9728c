/*
 * Host stand-in for the phone's call log provider (authority "call_log"): calls with their
 * number, type and date.
 */
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CallLogProvider extends SqliteProvider {

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert("calls", uri, values);
    }
}
