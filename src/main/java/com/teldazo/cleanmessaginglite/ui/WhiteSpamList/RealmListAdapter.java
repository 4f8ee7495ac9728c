/*
 * Concrete RealmModelAdapter for DataSMS results, passing the context, results and
 * automatic-update flag straight to its parent constructor.
 */
package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.content.Context;

import com.teldazo.cleanmessaginglite.data.DataSMS;

import io.realm.RealmResults;

public class RealmListAdapter extends RealmModelAdapter<DataSMS> {
    public RealmListAdapter(Context context, RealmResults<DataSMS> realmResults, boolean automaticUpdate) {
        super(context, realmResults, automaticUpdate);
    }
}
