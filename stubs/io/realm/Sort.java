/*
 * Stand-in for Realm's Sort (io.realm:realm-android is not served for the JVM).
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
