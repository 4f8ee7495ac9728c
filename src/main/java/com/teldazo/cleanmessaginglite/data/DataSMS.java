package com.teldazo.cleanmessaginglite.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One listed number. Type "a" is a thread caught as spam, "b" the spam list, "c" the white list.
 */
public class DataSMS extends RealmObject {

    @PrimaryKey
    private long id;
    private long threadid;
    private long contactid;
    private String number;
    private String renumber;
    private String type;
    private String name;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadid() {
        return threadid;
    }

    public void setThreadid(long threadid) {
        this.threadid = threadid;
    }

    public long getContactid() {
        return contactid;
    }

    public void setContactid(long contactid) {
        this.contactid = contactid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
