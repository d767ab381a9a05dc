/*
 * Stand-in for Realm's RealmMigrationNeededException (io.realm:realm-android is not served for
 * the JVM): thrown by a proxy's validateTable when a table does not match its class.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
