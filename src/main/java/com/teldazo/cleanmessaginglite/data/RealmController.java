/*
 * Keeps one shared RealmController that the first with() call creates and getInstance() later
 * returns, and reads and writes DataSMS, DataThread and DataProfile records through the default
 * Realm it opens. Message lists are live query results filtered on the type and threadid fields.
 * The profile getters read the first stored DataProfile and fall back to null or 0 when that read
 * fails. InsertRealm and InsertThread strip dashes, spaces and plus signs from the phone number
 * into a renumber field, then upsert the record by primary key inside a transaction, retrying once
 * after cancelling a failed one.
 */
package com.teldazo.cleanmessaginglite.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

public class RealmController {

    /**
     * Set by the first with() call and never cleared, so every later with() returns the same
     * object whatever argument it gets.
     */
    private static RealmController instance;
    private final Realm realm;

    /**
     * The Application argument is unused; both constructors only open the default Realm
     * configuration.
     */
    public RealmController(Application application) {
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with(Activity activity) {
        if (instance == null) {
            instance = new RealmController(activity.getApplication());
        }
        return instance;
    }

    public static RealmController with(Context context)
    {
        if (instance == null) {
            instance = new RealmController(context);
        }
        return instance;
    }

    public RealmController(Context context) {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Returns null until one of the with() methods has run.
     */
    public static RealmController getInstance() {

        return instance;
    }

    public Realm getRealm() {

        return realm;
    }


    /**
     * Brings this Realm up to date with transactions committed on other instances before the next
     * query.
     */
    public void refresh() {
        realm.refresh();
    }


    /**
     * Live results of every DataSMS whose type is exactly "c"; getSpamList below does the same for
     * "b".
     */
    public RealmResults<DataSMS> getWhiteList() {

        return realm.where(DataSMS.class).equalTo("type", "c").findAll();

    }

    public RealmResults<DataSMS> getSpamList() {

        return realm.where(DataSMS.class).equalTo("type", "b").findAll();

    }

    public RealmResults<DataSMS> queryedIdAll() {

        return realm.where(DataSMS.class).findAll();
    }

    /**
     * Refreshes first so the query sees the latest commits, then matches messages with a non-zero
     * threadid and a type containing "a", or-combined with a type containing "b".
     */
    public RealmResults<DataSMS> countspam() {

        refresh();
        return realm.where(DataSMS.class).notEqualTo("threadid", 0).contains("type", "a").or().contains("type", "b").findAll();


    }





    // Returns true while no profile has been stored yet.
    public boolean getIdValue() {
        boolean isCreated = true;
        RealmResults<DataProfile> results = realm.allObjects(DataProfile.class);

        if (!results.isEmpty()) {
            isCreated = false;
        }

        return isCreated;
    }

    /**
     * If no profile is stored or the first lookup throws, the catch returns null; otherwise the
     * query runs a second time to read the value. The getters below follow the same pattern.
     */
    public String getMyid() {
        String number = null;

        try {
            realm.where(DataProfile.class).findFirst().getNumber();

        } catch (Exception ex) {

            return number;
        }
        number = realm.where(DataProfile.class).findFirst().getNumber();

        return number;
    }

    public String getMycode() {
        String number = null;

        try {
            realm.where(DataProfile.class).findFirst().getRenumber();

        } catch (Exception ex) {

            return number;
        }
        number = realm.where(DataProfile.class).findFirst().getRenumber();

        return number;
    }

    /**
     * Same pattern as getMyid, but the fallback is 0 instead of null.
     */
    public long getMydate() {
        long date = 0;

        try {
            realm.where(DataProfile.class).findFirst().getDate();

        } catch (Exception ex) {

            return date;
        }
        date = realm.where(DataProfile.class).findFirst().getDate();

        return date;
    }

    public String getMytype() {
        String number = null;

        try {
            realm.where(DataProfile.class).findFirst().getType();

        } catch (Exception ex) {

            return number;
        }
        number = realm.where(DataProfile.class).findFirst().getType();

        return number;
    }

    public String getMyaccount() {
        String number = null;

        try {
            realm.where(DataProfile.class).findFirst().getName();

        } catch (Exception ex) {

            return number;
        }
        number = realm.where(DataProfile.class).findFirst().getName();

        return number;
    }

    public String getMysponsor() {
        String number = null;

        try {
            realm.where(DataProfile.class).findFirst().getSponsor();

        } catch (Exception ex) {

            return number;
        }
        number = realm.where(DataProfile.class).findFirst().getSponsor();

        return number;
    }


    /**
     * Runs exactly the same refresh and query as countspam.
     */
    public RealmResults<DataSMS> countspamold() {

        refresh();
        return realm.where(DataSMS.class).notEqualTo("threadid", 0).contains("type", "a").or().contains("type", "b").findAll();

    }

    /**
     * Builds a DataSMS from the arguments and upserts it with copyToRealmOrUpdate, so an existing
     * row with the same primary key is overwritten.
     */
    public void InsertRealm(long id, long threadid, String number, long contactid, String type, String sender, String description) {

        // Example: "+1 555-123 4567" becomes "15551234567"; a null number throws here before any
        // write.
        String renumber = number.replaceAll("-", "").replaceAll(" ", "").replace("+", "");
        // A null or empty sender falls back to the stripped number, so the stored name is never
        // null.
        if (sender == null) {
            sender = renumber;
        } else if (sender.equals("")) {
            sender = renumber;
        }

        DataSMS newContacts = new DataSMS();

        newContacts.setId(id);
        newContacts.setThreadid(threadid);
        newContacts.setNumber(number);
        newContacts.setRenumber(renumber);
        newContacts.setContactid(contactid);
        newContacts.setType(type);
        newContacts.setName(sender);
        newContacts.setDescription(description);

        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(newContacts);
            realm.commitTransaction();

        } catch (Exception ex) {
            // The failed transaction is cancelled and the write retried once; an exception from
            // the retry reaches the caller.
            Log.e("1 Realm Error", "error " + ex);

            realm.cancelTransaction();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(newContacts);
            realm.commitTransaction();

        }

    }

    /**
     * Same strip-and-upsert flow as InsertRealm, for a DataThread keyed by id with only number and
     * renumber set.
     */
    public void InsertThread(long id, String number) {

        String renumber = number.replaceAll("-", "").replaceAll(" ", "").replace("+", "");


        DataThread newContacts = new DataThread();
        newContacts.setId(id);
        newContacts.setNumber(number);
        newContacts.setRenumber(renumber);


        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(newContacts);
            realm.commitTransaction();

        } catch (Exception ex) {
            Log.e("2 Realm Error", "error " + ex);

            realm.cancelTransaction();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(newContacts);
            realm.commitTransaction();

        }

    }


}
