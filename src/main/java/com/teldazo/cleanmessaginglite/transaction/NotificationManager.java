package com.teldazo.cleanmessaginglite.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.ui.MainActivity;

public class NotificationManager {
    public static final int NOTIFICATION_ID_UNREAD = 4295;
    public static final int NOTIFICATION_ID_BLOCK = 4296;
    public static final int NOTIFICATION_ID_POPUP = 4297;

    /**
     * Posts the notification of the unread inbox messages: the latest sender and text, or their
     * count when there are several.
     */
    public static void create(Context context) {
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY}, Telephony.Sms.READ + " = 0", null,
                Telephony.Sms.DATE + " DESC");
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
            notify(context, NOTIFICATION_ID_UNREAD, cursor.getString(0), cursor.getString(1), NotificationCompat.PRIORITY_DEFAULT);
        } else if (cursor.getCount() > 1) {
            notify(context, NOTIFICATION_ID_UNREAD, context.getString(R.string.app_name),
                    context.getString(R.string.notification_unread, cursor.getCount()), NotificationCompat.PRIORITY_DEFAULT);
        }
        cursor.close();
    }

    /**
     * Posts the notification that a message went to spam.
     */
    public static void createblock(Context context) {
        notify(context, NOTIFICATION_ID_BLOCK, context.getString(R.string.app_name),
                context.getString(R.string.notification_spam), NotificationCompat.PRIORITY_LOW);
    }

    public static void notify(Context context, int id, String title, String text, int priority) {
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
