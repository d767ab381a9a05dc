/*
 * Stand-in for Realm's RealmFieldType (io.realm:realm-android is not served for the JVM): the
 * column types the proxies use.
 */
package io.realm;

public enum RealmFieldType {
    INTEGER(0L), BOOLEAN(false), STRING(""), FLOAT(0f), DOUBLE(0d), LIST(null);

    /**
     * The value of a non-nullable cell in a new row.
     */
    public final Object empty;

    RealmFieldType(Object empty) {
        this.empty = empty;
    }
}
