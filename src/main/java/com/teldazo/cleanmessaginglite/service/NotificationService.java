package com.teldazo.cleanmessaginglite.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;

import com.teldazo.cleanmessaginglite.transaction.NotificationManager;

/**
 * Shows a received message, its sender and text, as a heads-up notification.
 */
public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("popup", false)) {
            return;
        }
        Cursor cursor = getContentResolver().query(Uri.parse(intent.getStringExtra("uri")),
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            NotificationManager.notify(this, NotificationManager.NOTIFICATION_ID_POPUP, cursor.getString(0),
                    cursor.getString(1), NotificationCompat.PRIORITY_HIGH);
        }
        cursor.close();
    }
}
