/*
 * Stand-in for Realm's RealmObjectProxy (io.realm:realm-android is not served for the JVM): marks
 * the proxy classes, whose superclass is the model class.
 */
package io.realm.internal;

public interface RealmObjectProxy {
}
