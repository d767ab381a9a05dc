/*
 * Stand-in for Realm's RealmObject (io.realm:realm-android is not served for the JVM). An object
 * is managed when realm and row are set, which Realm does on the proxies it creates.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    public boolean isValid() {
        return row != null && row.isAttached();
    }

    /**
     * Deletes the row; links to it drop out of every link list.
     */
    public void removeFromRealm() {
        realm.checkIfValid();
        row.getTable().remove(row.getIndex());
    }
}
