/*
 * Stand-in for the Realm database. No served Realm runs on the JVM (its engine is native Android
 * code) and the served 10.x no longer has the API the app calls, so this small in-memory store
 * does the same work: one store per configuration name, shared by every instance; writes only
 * inside a transaction; cancelTransaction drops what the transaction wrote; rows are copies keyed
 * by their @PrimaryKey field.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Realm> instances = new HashMap<String, Realm>();
    private static RealmConfiguration defaultConfiguration;

    private Map<Class<?>, List<Object>> tables = new HashMap<Class<?>, List<Object>>();
    private Map<Class<?>, List<Object>> beforeTransaction;

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Every thread gets this one shared instance per name, with nothing to close, whereas Realm
     * gives each thread its own reference-counted instance.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found.");
        }
        Realm realm = instances.get(defaultConfiguration.name);
        if (realm == null) {
            realm = new Realm();
            instances.put(defaultConfiguration.name, realm);
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> rows(Class<E> clazz) {
        List<Object> table = tables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) table);
    }

    public void refresh() {
        // Results are read again on every access, so they are always up to date.
    }

    /**
     * Other threads read the working copy at once, so they see uncommitted writes; in Realm
     * readers see only committed data.
     */
    public synchronized void beginTransaction() {
        if (beforeTransaction != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        beforeTransaction = tables;
        tables = new HashMap<Class<?>, List<Object>>();
        for (Map.Entry<Class<?>, List<Object>> table : beforeTransaction.entrySet()) {
            tables.put(table.getKey(), new ArrayList<Object>(table.getValue()));
        }
    }

    public synchronized void commitTransaction() {
        checkInTransaction();
        beforeTransaction = null;
    }

    public synchronized void cancelTransaction() {
        checkInTransaction();
        tables = beforeTransaction;
        beforeTransaction = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    synchronized void delete(Object row) {
        checkInTransaction();
        List<Object> table = tables.get(row.getClass());
        if (table != null) {
            table.remove(row);
        }
    }

    private void checkInTransaction() {
        if (beforeTransaction == null) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    /**
     * The returned row is the stored object, so later field writes change the store with no
     * transaction check, where Realm throws IllegalStateException for such writes outside a
     * transaction.
     */
    @SuppressWarnings("unchecked")
    private synchronized <E extends RealmObject> E copy(E object, boolean update) {
        checkInTransaction();
        try {
            E row = (E) object.getClass().newInstance();
            Field key = null;
            for (Field field : object.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                field.set(row, field.get(object));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
            if (key == null && update) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated.");
            }
            List<Object> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<Object>();
                tables.put(object.getClass(), table);
            }
            for (int i = 0; key != null && i < table.size(); i++) {
                if (key.get(table.get(i)).equals(key.get(row))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key.get(row));
                    }
                    table.set(i, row);
                    return row;
                }
            }
            table.add(row);
            return row;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
