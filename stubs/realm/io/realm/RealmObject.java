/*
 * Stand-in for Realm's model base class (see Realm.java in this folder): a model is a plain object
 * whose fields the store reads by name.
 */
package io.realm;

public abstract class RealmObject {
}
