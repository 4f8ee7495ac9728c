/*
 * Host stand-in: the phone around the app under Robolectric. It registers the provider stand-ins
 * of this folder, fills them as a user's phone would be, and delivers an SMS the way the radio
 * does: an SMS-DELIVER broadcast with the message's PDU.
 */
package phone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    public static void install() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a contact with one number; returns its id. */
    public static long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = Long.parseLong(app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        return id;
    }

    public static void addCall(String number, int type, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** Stores a message in a folder ("inbox" or "sent"); returns its uri. */
    public static Uri addSms(String folder, String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, address);
        sms.put(Telephony.Sms.BODY, body);
        sms.put(Telephony.Sms.DATE, System.currentTimeMillis());
        return app().getContentResolver().insert(Uri.parse("content://sms/" + folder), sms);
    }

    /**
     * Sends the SMS-DELIVER broadcast of one message and lets the main looper run it; returns the
     * receiver instance that took it.
     */
    public static BroadcastReceiver deliver(String sender, String text) throws ReflectiveOperationException {
        // As the system does, each broadcast reaches a new instance of the manifest's receiver.
        BroadcastReceiver taker = null;
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
                app().unregisterReceiver(receiver.getBroadcastReceiver());
                taker = receiver.getBroadcastReceiver().getClass().getDeclaredConstructor().newInstance();
                app().registerReceiver(taker, receiver.getIntentFilter());
            }
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{pdu(sender, text)});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return taker;
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, sender (digits or letters), 7-bit text. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        String digits = sender.replace("+", "");
        if (digits.matches("\\d+")) {
            out.write(digits.length());
            out.write(sender.startsWith("+") ? 0x91 : 0x81);
            String padded = digits.length() % 2 == 0 ? digits : digits + "F";
            for (int i = 0; i < padded.length(); i += 2) {
                out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
            }
        } else {
            byte[] packed = pack(sender);
            out.write((sender.length() * 7 + 3) / 4);
            out.write(0xD0);
            out.write(packed, 0, packed.length);
        }
        out.write(0x00);
        out.write(0x00);
        byte[] timestamp = {0x42, 0x50, 0x60, 0x70, (byte) 0x80, (byte) 0x90, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(text.length());
        byte[] body = pack(text);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Packs text of the GSM alphabet's ASCII letters, digits, space and common marks, 7 bits each. */
    private static byte[] pack(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7F;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
