/*
 * Host stand-in for the phone's SMS provider (authority "sms"): inbox and sent rows; an insert
 * gives each address its thread id, as the phone does, and a row's uri reads and updates it.
 */
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

public class SmsProvider extends SqliteProvider {

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER)"};
    }

    /** The row filter of a uri: a folder (inbox, sent) or one message by its id. */
    private static String where(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return "1";
        } else if (segment.equals("inbox")) {
            return "type = " + Telephony.Sms.MESSAGE_TYPE_INBOX;
        } else if (segment.equals("sent")) {
            return "type = " + Telephony.Sms.MESSAGE_TYPE_SENT;
        }
        return "_id = " + Long.parseLong(segment);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, and(where(uri), selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("type", "sent".equals(uri.getLastPathSegment())
                ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put("thread_id", threadId(values.getAsString("address")));
        return insert("sms", Uri.parse("content://sms"), values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, and(where(uri), selection), selectionArgs);
    }

    /** The thread of the first earlier message from the same address, else a new one. */
    private long threadId(String address) {
        long max = 0;
        Cursor cursor = db.rawQuery("SELECT address, thread_id FROM sms", null);
        try {
            while (cursor.moveToNext()) {
                if (sameAddress(address, cursor.getString(0))) {
                    return cursor.getLong(1);
                }
                max = Math.max(max, cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return max + 1;
    }

    private static boolean sameAddress(String a, String b) {
        boolean numbers = a.matches(".*\\d.*") && b.matches(".*\\d.*");
        return numbers ? PhoneNumberUtils.compare(a, b) : a.trim().equalsIgnoreCase(b.trim());
    }
}
