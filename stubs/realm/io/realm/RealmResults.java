/*
 * Stand-in for Realm's live results (see Realm.java in this folder): the query runs again on
 * every access, so the results follow each commit; remove and clear delete rows from the store.
 */
package io.realm;

import java.util.List;

public class RealmResults<E extends RealmObject> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    public int size() {
        return query.rows().size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public E get(int location) {
        return query.rows().get(location);
    }

    public E remove(int location) {
        E row = get(location);
        query.realm.delete(row);
        return row;
    }

    public void clear() {
        List<E> rows = query.rows();
        for (E row : rows) {
            query.realm.delete(row);
        }
    }
}
