/*
 * Delivers SMS through the shadow phone and checks how the app's receiver sorts each message.
 * White-listed senders, contacts and earlier correspondents stay normal, and spam-listed senders
 * are caught. Unknown senders go to the filter server, or to offline rules when there is no
 * network or server. Every sorted message ends with a DataThread row for its inbox thread, which
 * sorted() waits on, and a caught message also gets a type "a" DataSMS row for that thread.
 * Notifications, the badge broadcast and the popup service are read through Robolectric shadows.
 */
package com.teldazo.cleanmessaginglite;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.service.NotificationService;
import com.teldazo.cleanmessaginglite.transaction.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import filter.FilterServer;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsFilterTest extends PhoneTestBase {

    /** The inbox row of a sender: {thread_id, read, address}, or null. */
    private String[] inbox(String sender) {
        // The LIKE prefix match also finds an address stored with extra trailing characters, such
        // as "+15550606060 " below.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"thread_id", "read", "address"}, "address LIKE ?", new String[]{sender + "%"}, null);
        // Reads only the first matching row, and gives null while the sender has nothing in the
        // inbox.
        String[] row = cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null;
        cursor.close();
        return row;
    }

    private long thread(String sender) {
        // Fails on a null row, so callers first make sure inbox() found one.
        return Long.parseLong(inbox(sender)[0]);
    }

    /** Waits until the receiver has sorted the sender's message (each path ends by recording the thread). */
    private void sorted(String sender) throws InterruptedException {
        // The && keeps thread() from running before the inbox row exists. The wait gives up after
        // 15000 ms, and the sender becomes the assert's failure message.
        assertTrue(sender, Phone.idleUntil(() -> inbox(sender) != null
                && realm.where(DataThread.class).equalTo("id", thread(sender)).findFirst() != null, 15000));
    }

    private boolean caughtAsSpam(String sender) {
        // Spam is recorded per thread, as a type "a" row carrying that thread id.
        return realm.where(DataSMS.class).equalTo("threadid", thread(sender)).equalTo("type", "a").findFirst() != null;
    }

    private Notification notification(int id) {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void setting(String key, int value) {
        // commit writes synchronously, so the receiver sees the new value on the very next
        // delivery.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, value).commit();
    }

    @Test
    public void whiteListedSendersAndContactsLandInTheInboxAsNormal() throws Exception {
        // One sender is on the white list ("c"); the other is only in the phone book.
        put(1, "c", "Friend", "+15550101010");
        Phone.addContact("Carol", "+15550202020");

        Phone.deliver("+15550101010", "See you at noon");
        Phone.deliver("+15550202020", "Call me back");

        for (String sender : new String[]{"+15550101010", "+15550202020"}) {
            sorted(sender);
            // A read value of "0" means both messages stay unread in the inbox.
            assertEquals("0", inbox(sender)[1]);
            assertFalse(caughtAsSpam(sender));
        }
        // The two normal messages share one summary notification that counts both.
        assertEquals("2 unread messages", notification(NotificationManager.NOTIFICATION_ID_UNREAD).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification(NotificationManager.NOTIFICATION_ID_BLOCK));
        // The badge update is the last broadcast sent, and it carries the same unread count of 2.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", 0));

        // The first queued service start is the popup request for the first message.
        Intent popup = shadowOf(app).getNextStartedService();
        assertTrue(popup.getBooleanExtra("popup", false));
        // Running the service by hand posts the heads-up, with the sender as its title and the
        // body as its text.
        Robolectric.buildService(NotificationService.class, popup).create().startCommand(0, 1);
        assertTrue(Phone.idleUntil(() -> notification(NotificationManager.NOTIFICATION_ID_POPUP) != null, 5000));
        Notification headsUp = notification(NotificationManager.NOTIFICATION_ID_POPUP);
        assertEquals("+15550101010", headsUp.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at noon", headsUp.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withNotificationsOffTheMessageIsMarkedSeenUnlessItsConversationTurnsThemOn() throws Exception {
        put(5, "c", "Friend", "+15550101010");
        put(6, "c", "Other", "+15550111111");
        // This turns notifications off for every conversation except thread 2, whose own
        // preference turns them back on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_notifications", false).commit();
        // the second sender's conversation will be thread 2
        app.getSharedPreferences("conversation_2", Context.MODE_PRIVATE).edit().putBoolean("pref_key_notifications", true).commit();

        // The first sender's conversation has no override, so its message raises no notification
        // and is marked seen.
        Phone.deliver("+15550101010", "Quiet please");
        sorted("+15550101010");
        assertNull(notification(NotificationManager.NOTIFICATION_ID_UNREAD));
        // The first sender's message is the only inbox row at this point, so the query needs no
        // selection.
        Cursor seen = app.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"seen"}, null, null, null);
        assertTrue(seen.moveToFirst());
        assertEquals(1, seen.getInt(0));
        seen.close();

        Phone.deliver("+15550111111", "Ring me");
        sorted("+15550111111");
        // Thread 2's own setting brings the notification back for the second sender.
        assertNotNull(notification(NotificationManager.NOTIFICATION_ID_UNREAD));
    }

    @Test
    public void aSpamListedSenderIsCaughtForItsThread() throws Exception {
        put(2, "b", "Spammer", "+15550303030");

        Phone.deliver("+15550303030", "Cheap loans today");

        sorted("+15550303030");
        assertTrue(caughtAsSpam("+15550303030"));
        // A caught message raises the block notification and not the unread one.
        assertEquals("Message moved to spam", notification(NotificationManager.NOTIFICATION_ID_BLOCK).extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification(NotificationManager.NOTIFICATION_ID_UNREAD));
    }

    @Test
    public void anUnknownSenderTextedOrCalledBeforeIsNormal() throws Exception {
        // One sender was texted earlier. The other was called, and the call log stores that number
        // with different formatting.
        Phone.addSms("sent", "+15550404040", "Are you there?");
        Phone.addCall("+1 555-050-5050", CallLog.Calls.OUTGOING_TYPE, 1000);
        Phone.addCall("+15559999999", CallLog.Calls.MISSED_TYPE, 2000);

        Phone.deliver("+15550404040", "Yes I am");
        // "+15550505050" matches the called "+1 555-050-5050" despite the spaces and dashes.
        Phone.deliver("+15550505050", "You called me");

        sorted("+15550404040");
        sorted("+15550505050");
        assertFalse(caughtAsSpam("+15550404040"));
        assertFalse(caughtAsSpam("+15550505050"));
    }

    @Test
    public void unknownSendersAreSortedByTheFilterServersAnswer() throws Exception {
        // Runs a local filter server, which the finally block stops so later tests see none.
        FilterServer server = new FilterServer("+15550606060");
        try {
            // the receiver keeps the broadcast, and so the process, until the answer is stored
            ShadowBroadcastReceiver receiver = shadowOf(Phone.deliver("+15550707070", "Lunch at noon"));
            // The receiver went async, so its pending result stays open while the server answers.
            assertTrue(receiver.wentAsync());
            sorted("+15550707070");
            // The pending result finishes only after the message has been sorted.
            assertTrue(Phone.idleUntil(() -> shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone(), 5000));
            assertFalse(caughtAsSpam("+15550707070"));

            Phone.deliver("+15550606060", "Allowed sender");
            sorted("+15550606060");
            // This sender's address is stored with a trailing space, which inbox() still matches
            // by prefix.
            assertEquals("+15550606060 ", inbox("+15550606060")[2]);
            assertFalse(caughtAsSpam("+15550606060"));

            // At the default level the message with a link is caught; after pref_key_level is set
            // to 2, the same text from another sender passes.
            Phone.deliver("+15550808080", "Doubtful www.example.org");
            sorted("+15550808080");
            assertTrue(caughtAsSpam("+15550808080"));
            setting("pref_key_level", 2);
            Phone.deliver("+15550909090", "Doubtful www.example.org");
            sorted("+15550909090");
            assertFalse(caughtAsSpam("+15550909090"));

            Phone.deliver("+15551010101", "You win a prize code 12345");
            sorted("+15551010101");
            assertTrue(caughtAsSpam("+15551010101"));
            // Digits are masked before upload, so "12345" goes out as "xxxxx", and the sender is
            // sent as msisdn.
            assertEquals("You win a prize code xxxxx", server.lastForm().get("message"));
            assertEquals("+15551010101", server.lastForm().get("msisdn"));

            setting("pref_key_privacy", 1);
            Phone.deliver("+15551111111", "Code 1234 for the meeting room on floor 2 then turn left");
            sorted("+15551111111");
            // With pref_key_privacy set to 1, the body is also cut to its first 40 characters.
            // "Code xxxx for the meeting room on floor " is exactly 40 long, so the "2" and all
            // that follows are dropped.
            assertEquals("Code xxxx for the meeting room on floor ", server.lastForm().get("message"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkTheOfflineRulesSort() throws Exception {
        // With no active network, the offline rules decide.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Phone.addSms("inbox", "+15551212121", "Earlier message");
        Phone.addSms("inbox", "BANK", "Your statement");
        Phone.addSms("inbox", "+15551515151", "Blocked thread");
        // Marks the third sender's existing thread as blocked with a type "a" row.
        RealmController.with(app).InsertRealm(3, thread("+15551515151"), "+15551515151", 0, "a", null, null);

        // Under the offline rules, a new number is spam, a number with earlier inbox messages is
        // normal and a blocked thread is spam. An alphanumeric sender is normal only when it has
        // written before.
        String[][] expected = {{"+15551313131", "spam"}, {"+15551212121", "normal"}, {"+15551515151", "spam"},
                {"BANK", "normal"}, {"SHOP", "spam"}};
        for (String[] sender : expected) {
            Phone.deliver(sender[0], "Offline message");
            sorted(sender[0]);
            assertEquals(sender[0], sender[1].equals("spam"), caughtAsSpam(sender[0]));
        }
        // At level 2 a new number passes even offline.
        setting("pref_key_level", 2);
        Phone.deliver("+15551616161", "Offline message");
        sorted("+15551616161");
        assertFalse(caughtAsSpam("+15551616161"));
    }

    @Test
    public void whenTheServerIsUnreachableTheOfflineRulesSort() throws Exception {
        // No filter server runs here, so the unknown sender falls back to the offline rules and is
        // caught.
        Phone.deliver("+15551717171", "Nobody answers");

        sorted("+15551717171");
        assertTrue(caughtAsSpam("+15551717171"));
    }
}
