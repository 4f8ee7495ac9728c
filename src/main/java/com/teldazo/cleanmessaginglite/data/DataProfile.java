package com.teldazo.cleanmessaginglite.data;

import io.realm.RealmObject;

/**
 * The user's profile as the filter server knows it; read only.
 */
public class DataProfile extends RealmObject {

    private String number;
    private String renumber;
    private long date;
    private String type;
    private String name;
    private String sponsor;

    public String getNumber() {
        return number;
    }

    public String getRenumber() {
        return renumber;
    }

    public long getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSponsor() {
        return sponsor;
    }
}
