/*
 * Static helpers that track blocked conversations and numbers as DataSMS records in Realm, and
 * query the system contacts, sent SMS and call log providers. isConversationBlocked checks stored
 * records by thread id. Both unblock methods delete one record for the thread, then use its number
 * to find a record typed with b by the number's last seven characters. unblockConversation also
 * uses the contacts, sent-message and call-log lookups to choose between deleting that record and
 * inserting one typed c. The future-number methods write through the static realm held by
 * MainActivity, so that field must be set before they run.
 */
package com.teldazo.cleanmessaginglite.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.ui.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

public class BlockedConversationHelper {
    /**
     * Determines if the conversation is blocked
     * @param threadId The threadId of the conversation to check
     * @param context The context, for getting an instance of the database
     * @return True if blocked or false otherwise
     */
    public static boolean isConversationBlocked(long threadId,  Context context) {
        Realm realm = RealmController.with(context).getRealm();
        // Thread ids are gathered as strings so duplicates collapse, then parsed back to longs for
        // the lookup.
        HashSet<String> toReturn = new HashSet<>();
        // Every DataSMS record is scanned, whatever its type field holds.
        RealmResults<DataSMS> contacts = realm.where(DataSMS.class).findAll();
        int size = contacts.size();
        for (int i = 0; i < size; i++) {
            DataSMS contact = contacts.get(i);
            toReturn.add(String.valueOf(contact.getThreadid()));
        }
        HashSet<Long> ids = new HashSet<Long>();
        for(String s : toReturn){
            ids.add(Long.parseLong(s));
        }
        // True when any stored record has this thread id, e.g. records with ids 4, 4 and 9 give
        // true for 9 and false for 5.
        return ids.contains(threadId);
    }

    /**
     * Removes a conversation from the list of blocked conversations,
     * and the first blocked-number record matching its number
     * @param context The context for database lookups
     * @param threadId The threadId of the conversation to unblock
     * @return 1 if the conversation was blocked, 0 otherwise
     */
    public static int unblockConversation0(Context context, long threadId) {

        // Stays 0 when no record matches the thread; number then stays null, so the number-based
        // removal is skipped too.
        int exist = 0;
        Realm realm = RealmController.with(context).getRealm();
        // Brings this realm instance up to the latest committed data before querying.
        realm.refresh();
        RealmResults<DataSMS> contacts = realm.where(DataSMS.class).equalTo("threadid", threadId).findAll();
        String number = null;
        if (contacts.size() > 0) {
            realm.beginTransaction();
            DataSMS getdata = realm.where(DataSMS.class).equalTo("threadid", threadId).findFirst();
            number = getdata.getRenumber();
            // Removing from the results needs the write transaction opened above; only one record
            // goes even if several share the thread id.
            contacts.remove(0);
            realm.commitTransaction();
            exist = 1;
        }
        if(number!=null) {
            String rep2;
            // Suffix match, e.g. "+15551234567" gives "1234567", found in any renumber containing
            // it; numbers under seven characters are used whole.
            if(number.length()<7)
                rep2 = number;
            else
                rep2 = number.substring(Math.max(0,number.length()-7));
            realm.refresh();
            // Both conditions are substring matches, so a type merely containing b also qualifies.
            RealmResults<DataSMS> numberrealm = realm.where(DataSMS.class).contains("renumber", rep2).contains("type","b").findAll();
            if( numberrealm.size() > 0) {
                realm.beginTransaction();
                numberrealm.remove(0);
                realm.commitTransaction();
            }
        }
        Log.d("unblocksms", "  " + threadId + " || " + exist);

        return exist;
    }

    /**
     * Removes a conversation from the list of blocked conversations
     * @param context The context for database lookups
     * @param threadId The threadId of the conversation to unblock
     * @return 1 if the conversation was blocked, 0 otherwise
     */
    public static int unblockConversation(Context context, long threadId) {

        // Same first stage as unblockConversation0: delete one record for the thread and keep its
        // number.
        int exist = 0;

        Realm realm = RealmController.with(context).getRealm();
        realm.refresh();
        RealmResults<DataSMS> contacts = realm.where(DataSMS.class).equalTo("threadid", threadId).findAll();
        String number = null;
        if (contacts.size() > 0) {
            realm.beginTransaction();
            DataSMS getdata = realm.where(DataSMS.class).equalTo("threadid", threadId).findFirst();
            number = getdata.getRenumber();
            contacts.remove(0);
            realm.commitTransaction();
            exist = 1;
        }
        if(number!=null) {
            String rep2;
            if(number.length()<7)
                rep2 = number;
            else
                rep2 = number.substring(Math.max(0,number.length()-7));
            realm.refresh();
            RealmResults<DataSMS> numberrealm = realm.where(DataSMS.class).contains("renumber", rep2).contains("type","b").findAll();
                // A positive id means the number is in the phone's contacts; in that case the
                // first matching record is simply deleted.
                long cid = getContactId(context, number);

                if (cid > 0) {
                    if( numberrealm.size() > 0) {
                        realm.beginTransaction();
                        numberrealm.remove(0);
                        realm.commitTransaction();
                    }
                } else {

                    // Outside contacts, the record is deleted only if a message was sent in this
                    // thread or an outgoing call went to a number with the same last three
                    // characters.
                    if(getAllSms(context, threadId)==1 || getCallDetails(context,number ) ==1) {
                        if( numberrealm.size() > 0) {
                            realm.beginTransaction();
                            numberrealm.remove(0);
                            realm.commitTransaction();
                        }
                    }
                    else
                    {
                        // Ends as the id of the last matching record, or 0 if none; it is passed
                        // to InsertRealm with the number and type c instead of deleting anything.
                        long isid=0;
                        for (int i = 0; i < numberrealm.size(); i++) {
                            DataSMS contact = numberrealm.get(i);
                            isid = contact.getId();
                        }
                        RealmController.getInstance().InsertRealm(isid, 0, number, 0, "c", null,null);
                    }
                }
        }
        // Looks up the contact id again just for this log line.
        Log.d("unblocksms", "  " + threadId + " || " + exist +" || "+getContactId(context, number));

        return exist;
    }

    /**
     * Looks up a phone number in the phone contacts
     * @param phoneNumber phone number
     * @return contact id, or 0 if not found
     */
    public static long getContactId(Context context,String phoneNumber ) {
        ContentResolver mResolver = context.getContentResolver();
            // Encoding keeps characters such as + and # inside a single path segment of the lookup
            // filter.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            Cursor cursor = mResolver.query(
                    uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);
            long id = 0;
            if (cursor.moveToFirst()) {

                // All rows are read, so when several contacts share the number the last row's id
                // is returned.
                do {
                    id  = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                } while (cursor.moveToNext());
            }
            cursor.close();
            return id;
        }


    /**
     * Returns 1 if any sms was sent in the given thread, 0 otherwise
     */

    public static int getAllSms(Context context,long id) {
        int status=0;
        Uri message = Uri.parse("content://sms/sent");
        ContentResolver cr = context.getContentResolver();
        // Only the address column is fetched; the result depends solely on whether any sent
        // message has this thread id.
        Cursor c = cr.query(message, new String[]{
                        Telephony.Sms.ADDRESS},
                Telephony.Sms.THREAD_ID+" =" + id, null, null);
        // A null or empty cursor both give 0; every cursor obtained is closed.
        if (c == null || !c.moveToFirst()) {
              if (c != null) c.close();
        } else {
            Log.d("sms/sent","Contact number :  "+id);
            status=1;
            c.close();
        }
        return status;
    }


    /**
     * Returns 1 if the latest outgoing call to a number ending like the given one has a number, 0 otherwise
     */
    public static int getCallDetails(Context context ,String num)
    {
        // LIMIT rides on the sort order string, so at most one row, the greatest number in
        // descending order, is returned.
        String strOrder = android.provider.CallLog.Calls.NUMBER + " DESC Limit 1";
        // E.g. "5551234567" gives "567", so the pattern "%567" matches any outgoing call number
        // ending in 567; inputs under three characters are used whole.
        String numbers = num.substring(Math.max(0,num.length()-3));
        Cursor managedCursor = context.getContentResolver().query( CallLog.Calls.CONTENT_URI, null,"number LIKE ? AND type = "+android.provider.CallLog.Calls.OUTGOING_TYPE+" ", new String[]{"%" + numbers},strOrder );
        int numberIndex = managedCursor.getColumnIndex( android.provider.CallLog.Calls.NUMBER );
        if ( managedCursor.moveToNext() ) {
            String phNum = managedCursor.getString( numberIndex );
            // Returns 1 only for a non-null number; the cursor is closed before either return.
            if(phNum!=null)
            {
                managedCursor.close();
                return 1;
            }

        }
        managedCursor.close();
        return 0;
    }


    /**
     * Builds one record holding just the number and copies it into MainActivity's realm.
     */
    public static void blockFutureConversationNumber(SharedPreferences sharedPrefs,String number) {
        ArrayList<DataSMS> Datas = new ArrayList<DataSMS>();
        DataSMS data = new DataSMS();
        data.setNumber(number);
        Datas.add(data);
        for (DataSMS b: Datas){
            // copyToRealm must run between begin and commit, since Realm rejects writes outside a
            // transaction.
            MainActivity.realm.beginTransaction();
            MainActivity.realm.copyToRealm(b);
            MainActivity.realm.commitTransaction();
        }
    }

    /**
     * Deletes every record whose number equals the argument exactly, unlike the suffix matching
     * used when unblocking threads.
     */
    public static void unblockFutureConversationNumber(SharedPreferences sharedPrefs,String number) {
        RealmResults<DataSMS> contacts = MainActivity.realm.where(DataSMS.class).equalTo("number",number).findAll();
        MainActivity.realm.beginTransaction();
        // Clearing the live results deletes their objects and so needs the transaction opened just
        // before.
        contacts.clear();
        MainActivity.realm.commitTransaction();
    }

    public static Set<String> getFutureBlockedConversations(SharedPreferences sharedPrefs) {
        // Returns the stored set, or a fresh empty set if the key is absent; a set returned by
        // SharedPreferences must not be modified in place.
        return sharedPrefs.getStringSet("pref_key_block_future", new HashSet<String>());
    }

    /**
     * One shared Observable, created when the class loads; observers hear of changes only after a
     * caller marks it changed and notifies.
     */
    public static class FutureBlockedConversationObservable extends Observable {

        private static FutureBlockedConversationObservable sInstance = new FutureBlockedConversationObservable();

        public static FutureBlockedConversationObservable getInstance() {
            return sInstance;
        }
    }
}
