/*
 * Stand-in for Realm's query (see Realm.java in this folder): conditions joined by AND, groups of
 * them joined by or(), AND binding tighter; fields are read by name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(Object value);
    }

    final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<List<Condition>>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        or();
    }

    /** Adds a condition on the field's value to the current AND group. */
    private RealmQuery<E> add(String fieldName, final Condition condition) {
        final Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.", e);
        }
        field.setAccessible(true);
        groups.get(groups.size() - 1).add(new Condition() {
            public boolean test(Object row) {
                try {
                    return condition.test(field.get(row));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return this;
    }

    private static String fold(Object value, Case casing) {
        String text = String.valueOf(value);
        // Case.INSENSITIVE here lowercases every character with the root locale, whereas Realm
        // ignores case only for Latin-1 letters, so in this stub a non-Latin string can match a
        // stored value that differs only in case, though under Realm it would not.
        return casing == Case.INSENSITIVE ? text.toLowerCase(Locale.ROOT) : text;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, final String value, final Case casing) {
        return add(fieldName, new Condition() {
            public boolean test(Object stored) {
                return stored == null ? value == null
                        : value != null && fold(stored, casing).equals(fold(value, casing));
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            public boolean test(Object stored) {
                return ((Number) stored).longValue() == value;
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            public boolean test(Object stored) {
                return ((Number) stored).longValue() != value;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return add(fieldName, new Condition() {
            public boolean test(Object stored) {
                return stored != null && fold(stored, casing).contains(fold(value, casing));
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    boolean matches(E row) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (int c = 0; c < group.size() && all; c++) {
                all = group.get(c).test(row);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    List<E> rows() {
        List<E> found = new ArrayList<E>();
        for (E row : realm.rows(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this);
    }

    public E findFirst() {
        List<E> found = rows();
        return found.isEmpty() ? null : found.get(0);
    }
}
