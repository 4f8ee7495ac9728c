package com.teldazo.cleanmessaginglite.ui.WhiteSpamList;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Holds the live results that a list shows.
 */
public class RealmModelAdapter<T extends RealmObject> {
    protected RealmResults<T> realmResults;

    public RealmModelAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate) {
        this.realmResults = realmResults;
    }

    public int getCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    public T getItem(int i) {
        return realmResults == null ? null : realmResults.get(i);
    }
}
