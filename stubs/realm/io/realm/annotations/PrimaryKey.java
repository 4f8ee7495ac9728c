/*
 * Stand-in for Realm's annotation (Realm's engine is native Android code and does not run on the
 * JVM): marks the field whose value keys a row, for copyToRealm and copyToRealmOrUpdate.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
