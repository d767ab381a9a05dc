/*
 * Stand-in for Realm's ColumnInfo (io.realm:realm-android is not served for the JVM): the column
 * indexes of one model class, found by name; RealmQuery reads field names through it.
 */
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        return index;
    }

    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }
}
