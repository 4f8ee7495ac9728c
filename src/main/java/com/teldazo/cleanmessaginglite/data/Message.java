package com.teldazo.cleanmessaginglite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

/**
 * One SMS row of the phone's sms provider.
 */
public class Message {
    private final Context mContext;
    private final Uri mUri;

    public Message(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public long getThreadId() {
        long threadId = 0;
        Cursor cursor = mContext.getContentResolver().query(mUri, new String[]{Telephony.Sms.THREAD_ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
            }
            cursor.close();
        }
        return threadId;
    }

    public void markSeen() {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.SEEN, 1);
        mContext.getContentResolver().update(mUri, values, null, null);
    }
}
