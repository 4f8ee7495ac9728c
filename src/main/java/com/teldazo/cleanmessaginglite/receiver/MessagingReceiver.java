/*
 * Sorts each incoming SMS into normal, allowlisted or spam handling, then stores it and notifies
 * accordingly. onReceive joins the PDUs and hands the text to checkrealm, which looks the sender
 * up in the Realm-backed DataSMS table and the phone contacts. Unknown senders go through
 * filterspam, which checks sent messages and the call log, then through server. When online,
 * server posts a masked copy of the message to a remote filter (getSpam); offline or after a
 * failed request, it looks for earlier inbox conversations instead. Every path ends in SmsNormal,
 * SmsWhitelist or SmsSpam, which write the message to the inbox, raise notifications and record
 * the thread in Realm.
 */
package com.teldazo.cleanmessaginglite.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldazo.cleanmessaginglite.R;
import com.teldazo.cleanmessaginglite.common.BlockedConversationHelper;
import com.teldazo.cleanmessaginglite.common.ConversationPrefsHelper;
import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.Message;
import com.teldazo.cleanmessaginglite.data.RealmController;
import com.teldazo.cleanmessaginglite.service.NotificationService;
import com.teldazo.cleanmessaginglite.transaction.NotificationManager;
import com.teldazo.cleanmessaginglite.transaction.SmsHelper;
import com.teldazo.cleanmessaginglite.ui.MainActivity;
import com.teldazo.cleanmessaginglite.ui.settings.Level;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs on every incoming SMS delivery. When the classification goes through the network, the
 * broadcast is kept alive with goAsync until the request completes.
 */
public class MessagingReceiver extends BroadcastReceiver {
    /**
     * Filled inside the Realm transaction in checkrealm and read straight afterwards, so it only
     * holds the rows for the sender currently being checked.
     */
    RealmResults<DataSMS> contacts;
    /**
     * spam, spam2 and spam3 are set only by getSpam's response handler; the message goes to
     * SmsSpam only when none of the three is true.
     */
    boolean spam;
    boolean spam2;
    boolean spam3;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MessagingReceiver","onReceive" );
        // Aborting stops lower-priority receivers of the ordered SMS broadcast from also handling
        // this message.
        this.abortBroadcast();
        Uri mUri = null;
        final Context mContext = context;
        if (intent.getExtras() != null) {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            // Long messages arrive as several PDUs, and each one is parsed separately before the
            // text is joined.
            SmsMessage[] messages = new SmsMessage[pdus.length];

            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            SmsMessage sms = messages[0];
            String mBody;


            // A single-part message or a replacement message uses the display body of the first
            // part; otherwise the bodies of all parts are joined in arrival order.
            if (messages.length == 1 || sms.isReplace()) {
                mBody = sms.getDisplayMessageBody();
            } else {
                StringBuilder bodyText = new StringBuilder();
                for (SmsMessage message : messages) {
                    bodyText.append(message.getMessageBody());
                }
                mBody = bodyText.toString();
            }

            // Sender and timestamp come from the first part only; mUri stays null on this path.
            String mAddress = sms.getDisplayOriginatingAddress();
            long mDate = sms.getTimestampMillis();
                checkrealm(mContext, mAddress, mBody, mDate, mUri);
        }
    }
    /**
     * Picks the handler for a sender. The number is stripped of dashes, spaces and '+' and then
     * matched against the number and renumber columns in DataSMS, both in full and by its last
     * seven characters. The result is always 0.
     */
    private int checkrealm(Context mContext, String mAddress, String mBody, long mDate, Uri mUri) {
        // The default Realm configuration must be set before RealmController is used below.
        // Because of deleteRealmIfMigrationNeeded, a schema mismatch wipes the stored lists rather
        // than failing.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(mContext)
                .name(Realm.DEFAULT_REALM_NAME)
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        RealmController.with(mContext).refresh();
        // getContactId returns an empty string when no contact matches, so a non-empty id means
        // the sender is in the phone book.
        boolean phonebook = !getContactId(mContext, mAddress).isEmpty();
        String rep =  mAddress.replaceAll("-", "").replaceAll(" ","").replace("+","");
        final String rep1 = rep;
        final String rep2;
        // Worked example: "+62 812-3456-7890" becomes "6281234567890", and rep2 is its last seven
        // characters, "4567890". Numbers shorter than six characters are matched whole.
        if (rep.length() < 6){
            rep2 = rep;
        }else{
            rep2 = rep.substring(Math.max(0, rep.length() - 7));
        }
            Realm realm = RealmController.with(mContext).getRealm();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    contacts = realm.where(DataSMS.class)
                            .contains("number", rep1, Case.INSENSITIVE).or().contains("number", rep2, Case.INSENSITIVE).or()
                            .contains("renumber", rep1, Case.INSENSITIVE).or().contains("renumber", rep2, Case.INSENSITIVE).findAll();
                }
            });
        // Rows are checked in result order, and the first row that decides returns at once. When
        // the sender is a contact, the first row always decides: type "b" means spam and anything
        // else means normal.
        int size = contacts.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                DataSMS contact = contacts.get(i);
                Log.d("cekreamlx",size+" "+contact.getType()+" "+rep1+" "+rep2);
                if(contact.getType().equals("b") && phonebook){
                    SmsSpam(mContext,mAddress,mBody,mDate,mUri);
                    return 0;
                }else if(!contact.getType().equals("b") && phonebook){
                    SmsNormal(mContext,mAddress,mBody,mDate,mUri);
                    return 0;
                }else if(contact.getType().equals("c")){
                    SmsNormal(mContext,mAddress,mBody,mDate,mUri);
                    return 0;
                }else if(contact.getType().equals("b")) {
                    SmsSpam(mContext,mAddress,mBody,mDate,mUri);
                    return 0;
                }else if(!contact.getType().equals("a")){
                    filterspam(mContext, mAddress, mBody, mDate, mUri);
                    return 0;
                }
            }
            // Reached only when every matching row has type "a" and the sender is not a contact.
            filterspam(mContext,mAddress,mBody,mDate,mUri);
            return 0;
        }else if(phonebook){
            SmsNormal(mContext,mAddress,mBody,mDate,mUri);
        }else {
            filterspam(mContext, mAddress, mBody, mDate, mUri);
        }
        return 0;
    }

    /**
     * Counts a network that is still connecting as available, so getSpam may be tried and then
     * fall back through its error listener.
     */
    public boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * sts 0 means the remote check may be tried; getSpam's error listener calls back with 1, which
     * forces the local checks below. Level and privacy come from the user's settings.
     */
    public void server(final Context context, String address, String mBody, long mDate, Uri mUri, int sts){
        Level level = new Level();
        int datalevel = level.getLevel(context);
        int dataprivacy = level.getPrivacy(context);
        if (checkInternet(context) && sts == 0){
            getSpam(context, address, mBody, mDate, mUri, datalevel, dataprivacy);
        }else{
            // With level 2, any sender that is not letters-only and is longer than six characters
            // is accepted without further checks. Note that the letters-only pattern also matches
            // an empty address.
            if (datalevel == 2&& !address.matches("^[a-zA-Z]*$")&&address.length()>6) {
                SmsNormal(context, address, mBody, mDate, mUri);
            } else if(!address.matches("^[a-zA-Z]*$")&&address.length()>6){
                int getN = getSpaceN(context, address);
                int getNN = getSpaceNN(context,address);
                if (getN == 1 ) {
                    SmsNormal(context, address, mBody, mDate, mUri);
                }else if(getNN == 1){
                    SmsNormal(context, address, mBody, mDate, mUri);
                }else{
                    SmsSpam(context,address, mBody, mDate, mUri);
                }
            }else{
                // Letters-only or short senders are accepted if an unblocked inbox conversation
                // exists whose address ends in that sender name, again trying the trailing-space
                // form first.
                int getA = getSpaceA(context,address);
                int getAA = getSpaceAA(context,address);
                if (getA == 1) {
                    SmsNormal(context, address, mBody, mDate, mUri);
                }else if(getAA == 1){
                    SmsNormal(context, address, mBody, mDate, mUri);
                }else{
                    SmsSpam(context,address, mBody, mDate, mUri);
                }
            }
        }
    }

    /**
     * Returns 1 if an inbox address ending in the sender's last three characters plus a space has
     * the same last seven characters as the sender, with dashes and spaces removed, and its thread
     * is not blocked. Otherwise it returns 0.
     */
    public static int getSpaceN(Context context, String num){
        int rep = 0;
        String numbers = num.substring(Math.max(0, num.length() - 3));
        Uri message = Uri.parse("content://sms/inbox/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"Distinct address, thread_id"};
        // The LIKE pattern "%789 " for a sender ending in 789 matches only addresses that carry a
        // trailing space.
        Cursor c = cr.query(message, projection , "address LIKE ?", new String[]{"%"+numbers+" "}, null);
        while (c.moveToNext()) {
            if (c != null) {
                String phNum = c.getString(c.getColumnIndex("address"));
                String rep1 = num.replaceAll("-", "").replaceAll(" ", "");
                String rep2 = rep1.substring(Math.max(0, rep1.length() - 7));
                String del1 = phNum.replaceAll("-", "").replaceAll(" ", "");
                String del2 = del1.substring(Math.max(0, del1.length() - 7));
                // Example: "0812-345-6789" and "+6281 2345 6789" both reduce to "3456789", so they
                // match as long as the thread is not blocked.
                if(rep2.equals(del2)&& !BlockedConversationHelper.isConversationBlocked(Long.parseLong(c.getString(c.getColumnIndex("thread_id"))),context))
                {
                    rep = 1;
                    break;
                }
            }
        }
        c.close();
        return rep;
    }
    /**
     * Same as getSpaceN, but its pattern has no trailing space, so it finds addresses stored as
     * received.
     */
    public static int getSpaceNN(Context context, String num){
        int rep = 0;
        String numbers = num.substring(Math.max(0, num.length() - 3));
        Uri message = Uri.parse("content://sms/inbox/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"Distinct address, thread_id"};
        Cursor c = cr.query(message, projection , "address LIKE ?", new String[]{"%"+numbers}, null);
        while (c.moveToNext()) {
            if (c != null) {
                String phNum = c.getString(c.getColumnIndex("address"));
                String rep1 = num.replaceAll("-", "").replaceAll(" ", "");
                String rep2 = rep1.substring(Math.max(0, rep1.length() - 7));
                String del1 = phNum.replaceAll("-", "").replaceAll(" ", "");
                String del2 = del1.substring(Math.max(0, del1.length() - 7));
                if(rep2.equals(del2) && !BlockedConversationHelper.isConversationBlocked(Long.parseLong(c.getString(c.getColumnIndex("thread_id"))),context))
                {
                    rep = 1;
                    break;
                }
            }
        }
        c.close();
        return rep;
    }

    /**
     * Checks only the first inbox row whose address ends in the given text plus a space. It
     * returns 1 when that row's thread is not blocked; other rows are never looked at.
     */
    public static int getSpaceA(Context context, String numbers){
        int rep = 0;
        Uri message = Uri.parse("content://sms/inbox/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"address, thread_id"};
        Cursor c = cr.query(message, projection , "address LIKE ?", new String[]{"%"+numbers+" "}, null);
        if (c.moveToNext() && c != null) {
            if (!BlockedConversationHelper.isConversationBlocked(Long.parseLong(c.getString(c.getColumnIndex("thread_id"))),context))
            rep = 1;
        }
        c.close();
        return rep;
    }
    /**
     * Same as getSpaceA without the trailing space in the pattern.
     */
    public static int getSpaceAA(Context context, String numbers){
        int rep = 0;
        Uri message = Uri.parse("content://sms/inbox/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"address, thread_id"};
        Cursor c = cr.query(message, projection , "address LIKE ?", new String[]{"%"+numbers}, null);
        if (c.moveToNext() && c != null) {
            if(!BlockedConversationHelper.isConversationBlocked(Long.parseLong(c.getString(c.getColumnIndex("thread_id"))),context) )
                rep = 1;
        }
        c.close();
        return rep;
    }
    /**
     * Looks the number up through the contacts phone lookup, which matches numbers rather than
     * exact strings. It returns the _ID of the last matching row, or "" when there is no match.
     */
    public static String getContactId(Context context, String phoneNumber){
        ContentResolver mResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = mResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        String contactId = "";
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }

    /**
     * Letters-only senders go straight to the server path. Other senders are accepted when they
     * appear in the sent box, in outgoing or missed calls, or in the newest incoming calls; anyone
     * else goes to server with sts 0.
     */
    public void filterspam(Context context, String address, String mBody, long mDate, Uri mUri) {
        if (!address.matches("[+].*") && address.matches("^[a-zA-Z]*$")){
            server(context ,address, mBody,mDate,mUri,0);
        }else{
            // sender already known from sent messages or call log
            if(getReply(context, address) == 1 || getCallDetails(context, address) == 1 || getCallDetails3(context, address) == 1) {
                SmsNormal(context, address, mBody, mDate, mUri);

            }else{
                server(context ,address, mBody,mDate,mUri,0);

            }
        }
    }

    /**
     * Returns 1 if any sent-box address shares the sender's last seven characters after removing
     * dashes and spaces. The LIKE on the last three characters only narrows the rows that get
     * compared.
     */
    public static int getReply(Context context, String num) {
        int rep = 0;
        String numbers = num.substring(Math.max(0, num.length() - 3));
        Uri message = Uri.parse("content://sms/sent/");
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"Distinct address"};
        Cursor c = cr.query(message, projection , "address LIKE ?", new String[]{"%"+numbers}, null);
        while (c.moveToNext() && c != null) {
            String phNum = c.getString(c.getColumnIndex("address"));
            String rep1 = num.replaceAll("-", "").replaceAll(" ", "");
            String rep2 = rep1.substring(Math.max(0, rep1.length() - 7));
            String del1 = phNum.replaceAll("-", "").replaceAll(" ", "");
            String del2 = del1.substring(Math.max(0, del1.length() - 7));
            if(rep2.equals(del2))
            {
                c.close();
                return 1;
            }
        }
        c.close();
        return rep;
    }

    /**
     * Searches outgoing and missed calls whose number ends in the sender's last three characters.
     * It returns 1 on the first entry whose last seven characters, with dashes and spaces removed,
     * equal the sender's.
     */
    public static int getCallDetails(Context context, String num) {
        int nume = 0;
        String strOrder = android.provider.CallLog.Calls.NUMBER + " DESC";
        String numbers = num.substring(Math.max(0, num.length() - 3));
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null,  android.provider.CallLog.Calls.NUMBER+" LIKE ?"  + " AND (" +CallLog.Calls.TYPE + " = "+CallLog.Calls.OUTGOING_TYPE +" OR "+CallLog.Calls.TYPE + " = "+CallLog.Calls.MISSED_TYPE+")", new String[]{"%"+numbers}, strOrder);
        int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        while (managedCursor.moveToNext()) {
            String phNum = managedCursor.getString(numberIndex);
            if (phNum == null) {
                continue;
            }else{
                String rep = num.replaceAll("-", "").replaceAll(" ","");
                String rep1 = rep.substring(Math.max(0, rep.length() - 7));
                String rep2 = phNum.replaceAll("-", "").replaceAll(" ","");
                String rep3 = rep2.substring(Math.max(0, rep2.length() - 7));
                if (rep1.equals(rep3)) {
                    nume = 1;
                    break;
                }
            }
        }
        managedCursor.close();
        return nume;
    }
    /**
     * Compares the sender's last seven normalised characters with incoming-call numbers; numbers
     * of three characters or fewer are ignored.
     */
    public static int getCallDetails3(Context context, String num) {
        int nume = 0;
        // The sort string also carries a limit, so only the three most recent incoming calls are
        // read, and any one of them matching yields 1.
        String strOrder = "date desc limit 3";
        String rep = num.replaceAll("-", "").replaceAll(" ","");
        String numbers = rep.substring(Math.max(0, rep.length() - 7));
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, CallLog.Calls.TYPE + " = "+CallLog.Calls.INCOMING_TYPE+" ", null, strOrder);
        int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        while (managedCursor.moveToNext()) {
            String phNum = managedCursor.getString(numberIndex);
            if (phNum != null) {
                if(phNum.length()>3) {
                    String rep2 = phNum.replaceAll("-", "").replaceAll(" ","");
                    String nums = rep2.substring(Math.max(0, rep2.length() - 7));
                    if(nums.equals(numbers)){
                        nume = 1;
                    }
                }
            }
        }
        managedCursor.close();
        return nume;
    }

    /**
     * Asks the remote filter to classify the message and routes it from the reply. Failures fall
     * back to server with sts 1. The broadcast stays pending until the request finishes.
     */
    public void getSpam(final Context context, final String address, final String body, final long mDate, final Uri mUri, final int level, final int privacy) {
     String URL = "https://smsfilter.example/smsdata3.php?";
        // Each connection is given the socket factory from MainActivity.createSSL. If building it
        // throws, the error is only printed and the connection keeps its default factory.
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(MainActivity.createSSL(context));
                }catch (Exception e){
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        final String cont = GetCountryZipCode(context);
        String body1;
        // Digits are masked before sending, so "Code 4821" is sent as "Code xxxx".
        body1 = body.replaceAll("[0-9]", "x");
        // With privacy set to 1, only the first 40 characters are sent. For a 100-character body,
        // length is 60 and the substring keeps 0..40; bodies of 40 characters or fewer are kept
        // whole.
        if(privacy == 1){
           int length = Math.max(0, body.length() - 40);
           body1 = (body.substring(0,body.length() - length)).replaceAll("[0-9]", "x");
        }
        final String finalBody = body1;
        final String numberlong = MainActivity.longnumber();
        final String code = RealmController.getInstance().getMycode();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The replies are checked with separate ifs rather than else-ifs. The
                        // message stored locally is the original body, not the masked one sent to
                        // the server.
                        if (response.equals("99")){
                            spam = true;
                            SmsNormal(context, address, body, mDate, mUri);
                            //spam no
                        }if (response.equals("97")){
                            spam2 = true;
                            SmsWhitelist(context, address, body, mDate, mUri);
                            //allow
                        }if(response.equals("96") && level == 2){
                            spam3 = true;
                            SmsNormal(context, address, body, mDate, mUri);
                        }if(!spam && !spam2 && !spam3){
                            SmsSpam(context, address, body, mDate, mUri);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors, including the timeout, go through the offline
                        // checks in server.
                        server(context, address, body, mDate, mUri, 1);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("msisdn", address);
                params.put("message", finalBody);
                params.put("versi", "2");
                params.put("imai", numberlong);
                params.put("country", cont);
                if (code!=null) {
                    params.put("var", code);
                }else{
                    params.put("var", "");
                }
                params.put("bahasa", Locale.getDefault().getCountry());
                return params;
            }
        };

        // One 180-second attempt with zero retries, so a slow server delays classification by up
        // to three minutes.
        int socketTimeout = 180000; //180 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // goAsync lets onReceive return while the request runs; pendingResult.finish() must be
        // called once, which the finished listener does for both success and error.
        final PendingResult pendingResult = goAsync();
        final RequestQueue requestQueue = Volley.newRequestQueue(context, hurlStack);
        // A new queue is created for each message and stopped when its single request finishes, so
        // no worker threads are left running.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                requestQueue.stop();
                pendingResult.finish();
            }
        });
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
            }
    
    /**
     * Handles an accepted message: writes it to the inbox, notifies when the thread allows it or
     * marks it seen otherwise, updates the unread badge, wakes the screen if configured, and
     * records the thread in Realm.
     */
    private void SmsNormal(Context mContext, String mAddress, String mBody, long mDate, Uri mUri){
        Uri messageUri = SmsHelper.addMessageToInbox(mContext, mAddress, mBody, mDate);
        final Message message = new Message(mContext, messageUri);
        // The returned value decides below whether Receiver2 and Receiver1 are broadcast; they are
        // sent only when it is 1 and the app is not in the foreground.
        final int block = BlockedConversationHelper.unblockConversation0(mContext,message.getThreadId());
        ConversationPrefsHelper conversationPrefs = new ConversationPrefsHelper(mContext, message.getThreadId());

        if (conversationPrefs.getNotificationsEnabled()) {
            Intent messageHandlerIntent = new Intent(mContext, NotificationService.class);
            messageHandlerIntent.putExtra("popup", true);
            messageHandlerIntent.putExtra("uri", messageUri.toString());

            mContext.startService(messageHandlerIntent);
            NotificationManager.create(mContext);
        } else {
            message.markSeen();
        }
        UnreadBadgeService.update(mContext);
        if (!MainActivity.isAppOn(mContext) && block == 1) {
            final Intent intent2 = new Intent("Receiver2");
            LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(mContext);
            broadcaster2.sendBroadcast(intent2);
            final Intent intent = new Intent("Receiver1");
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(mContext);
            broadcaster.sendBroadcast(intent);

        }
        // Acquiring and releasing the wake lock straight away only turns the screen on; nothing is
        // held afterwards.
        if(conversationPrefs.getWakePhoneEnabled()) {
            PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "MessagingReceiver");
            wakeLock.acquire();
            wakeLock.release();
        }
        addthreadid(mContext,message.getThreadId(),mAddress);
    }
    /**
     * Same flow as SmsNormal, except that the stored address gets a trailing space. getSpaceN and
     * getSpaceA later find these conversations through that space, while addthreadid still records
     * the plain address.
     */
    private void SmsWhitelist(Context mContext, String mAddress, String mBody, long mDate, Uri mUri){
        String mAddress1 = mAddress + " ";
        Uri messageUri = SmsHelper.addMessageToInbox(mContext, mAddress1, mBody, mDate);
        final Message message = new Message(mContext, messageUri);
        final int block = BlockedConversationHelper.unblockConversation0(mContext,message.getThreadId());
        ConversationPrefsHelper conversationPrefs = new ConversationPrefsHelper(mContext, message.getThreadId());

        if (conversationPrefs.getNotificationsEnabled()) {
            Intent messageHandlerIntent = new Intent(mContext, NotificationService.class);
            messageHandlerIntent.putExtra("popup", true);
            messageHandlerIntent.putExtra("uri", messageUri.toString());

            mContext.startService(messageHandlerIntent);
            NotificationManager.create(mContext);
        } else {
            message.markSeen();
        }
        UnreadBadgeService.update(mContext);
        if (!MainActivity.isAppOn(mContext) && block == 1) {
            final Intent intent2 = new Intent("Receiver2");
            LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(mContext);
            broadcaster2.sendBroadcast(intent2);
            final Intent intent = new Intent("Receiver1");
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(mContext);
            broadcaster.sendBroadcast(intent);

        }
        if(conversationPrefs.getWakePhoneEnabled()) {
            PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "MessagingReceiver");
            wakeLock.acquire();
            wakeLock.release();
        }
        addthreadid(mContext,message.getThreadId(),mAddress);
    }

    /**
     * Handles a spam message: it is still stored in the inbox, but the spam notification setting
     * and NotificationManager.createblock are used. The thread is also made sure to have a DataSMS
     * row.
     */
    private void SmsSpam(final Context mContext, String mAddress, String mBody, long mDate, Uri mUri){
        Uri messageUri = SmsHelper.addMessageToInbox(mContext, mAddress, mBody, mDate);
        final Message message = new Message(mContext, messageUri);
        ConversationPrefsHelper conversationPrefs = new ConversationPrefsHelper(mContext, message.getThreadId());

        if (conversationPrefs.getNotificationsEnabledspam()) {
            Intent messageHandlerIntent = new Intent(mContext, NotificationService.class);
            messageHandlerIntent.putExtra("popup", true);
            messageHandlerIntent.putExtra("uri", messageUri.toString());

            mContext.startService(messageHandlerIntent);
            NotificationManager.createblock(mContext);
        } else {
            message.markSeen();
        }
        UnreadBadgeService.update(mContext);
        Realm realm = RealmController.with(mContext).getRealm();
        realm.refresh();
        // When no row exists for this thread, a type "a" row is inserted first, which guarantees
        // that the findFirst below has a row to read.
        RealmResults<DataSMS> threadRows = realm.where(DataSMS.class)
                .equalTo("threadid", message.getThreadId())
                .findAll();
        long tid = System.currentTimeMillis();
        if (threadRows.size()==0) {
                    RealmController.getInstance().InsertRealm(System.currentTimeMillis(), message.getThreadId(),mAddress, 0, "a", null, null);
        }
        realm.refresh();
            String description =
                    realm.where(DataSMS.class)
                        .equalTo("threadid", message.getThreadId())
                        .findFirst().getDescription();
        // When the thread's row has no description and the app is in the background, both local
        // broadcasts are sent and a further row is inserted with tid, the time captured before the
        // first insert.
        if (!MainActivity.isAppOn(mContext) && description == null) {
            final Intent intent = new Intent("Receiver1");
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(mContext);
            broadcaster.sendBroadcast(intent);
            final Intent intent2 = new Intent("Receiver2");
            LocalBroadcastManager broadcaster2 = LocalBroadcastManager.getInstance(mContext);
            broadcaster2.sendBroadcast(intent2);

            RealmController.getInstance().InsertRealm(tid, message.getThreadId(),mAddress, 0, "a", null, "a");
        }

        if(conversationPrefs.getWakePhoneEnabled()) {
            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "MessagingReceiver");
            wl.acquire();
            wl.release();
        }
        addthreadid(mContext,message.getThreadId(),mAddress);
    }
    /**
     * Stores the thread id and number pair through RealmController; all three message handlers
     * call it last.
     */
    public void addthreadid(Context context, long threadid,String number1){
        RealmController.getInstance().InsertThread(threadid,number1);
    }
    /**
     * Maps the SIM's country ISO code to a dialling code through the CountryCodes resource, whose
     * entries have the form "code,ISO". For example, "44,GB" with SIM ISO "gb" gives "44". It
     * returns "" when no entry matches.
     */
    public static String GetCountryZipCode(Context contexts) {
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) contexts.
                getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] rl = contexts.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            // An entry without a comma would throw here, because g[1] is read without a length
            // check.
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }
}
