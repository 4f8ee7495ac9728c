package com.teldazo.cleanmessaginglite.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.teldazo.cleanmessaginglite.ui.MainActivity;

/**
 * Tells the launcher how many inbox messages are unread.
 */
public class UnreadBadgeService extends IntentService {

    public UnreadBadgeService() {
        super("UnreadBadgeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        update(this);
    }

    public static void update(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms._ID}, Telephony.Sms.READ + " = 0", null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
