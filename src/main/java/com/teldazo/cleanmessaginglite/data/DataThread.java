package com.teldazo.cleanmessaginglite.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The number of a message thread, keyed by the thread id.
 */
public class DataThread extends RealmObject {

    @PrimaryKey
    private long id;
    private String number;
    private String renumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRenumber() {
        return renumber;
    }

    public void setRenumber(String renumber) {
        this.renumber = renumber;
    }
}
