/*
 * Binds the RealmString model to a Realm table named class_RealmString with one non-null string
 * column, val, which is also its indexed primary key. initTable creates the table when it is
 * missing, and validateTable checks an existing one and returns the column index the accessors
 * use. copyOrUpdate reuses an object already on the same file, matches it to the row with the same
 * val, or inserts it through copy. Because val is both the key and the only column, objects with
 * equal text map to one row, and updating that row changes nothing.
 */
package io.realm;

import io.ellefen.kit.localbase.model.RealmString;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proxy over one managed RealmString row; val is the primary key, so equal strings share one row.
 */
public class RealmStringRealmProxy extends RealmString
        implements RealmObjectProxy {

    /**
     * Column names in the order initTable adds them. The list cannot be modified.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("val");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Supplies valIndex, the column every accessor reads and writes.
     */
    private final RealmStringColumnInfo columnInfo;

    RealmStringRealmProxy(ColumnInfo columnInfo) {
        // The cast accepts only a RealmStringColumnInfo; any other ColumnInfo subtype throws
        // ClassCastException.
        this.columnInfo = (RealmStringColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getVal() {
        // checkIfValid runs before each row access, so a proxy whose realm fails it never touches
        // the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.valIndex);
    }

    public void setVal(String value) {
        realm.checkIfValid();
        // val is the non-nullable primary key, so null is rejected rather than written.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field val to null.");
        }
        row.setString(columnInfo.valIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        Table table = null;
        // Only a missing table gets its column, index and primary key; an existing table is
        // returned as is and checked by validateTable.
        if (!transaction.hasTable("class_RealmString")) {
            table = transaction.getTable("class_RealmString");
            // The false flag makes val non-nullable, which validateTable later requires.
            table.addColumn(RealmFieldType.STRING, "val", false);
            table.addSearchIndex(table.getColumnIndex("val"));
            table.setPrimaryKey("val");
        }
        else {
            table = transaction.getTable("class_RealmString");
        }
        return table;
    }

    public static RealmStringColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmString class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmString");
        // Exactly one column is allowed, so any added column fails validation here.
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Records the single column's name and type so the checks below can find val by name.
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the checks because the nullability check reads valIndex.
        final RealmStringColumnInfo columnInfo = new RealmStringColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("val")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'val' in existing Realm file.");
        }
        // val must be non-nullable to match the flag initTable uses.
        if (table.isColumnNullable(columnInfo.valIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'val' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key must be the val column itself.
        if (table.getPrimaryKey() != table.getColumnIndex("val")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'val' in existing Realm file. Add @PrimaryKey.");
        }
        // A val column without a search index is rejected even if it is the primary key.
        if (!table.hasSearchIndex(table.getColumnIndex("val"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'val' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RealmString";
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Otherwise the
     * row with the same val is updated, or a new row is copied when there is none.
     */
    public static RealmString copyOrUpdate(Realm realm, RealmString object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Reuse depends only on the realm path; an object from another file, or an unmanaged one,
        // goes on below.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        RealmString realmObject = null;
        // Falls to false when no row has this val, so the copy path handles both a refused update
        // and a missing row.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RealmString.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (object.getVal() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // For example, if "a" is stored at row 0, this returns 0 and update returns the proxy
            // for row 0, so storing "a" twice with update true leaves one row.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getVal());
            if (rowIndex != -1) {
                realmObject = new RealmStringRealmProxy(realm.schema.getColumnInfo(RealmString.class));
                realmObject.realm = realm;
                // realm and row must be set before any accessor is used on the new proxy.
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Records which managed object now stands for the given input.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            // Reached when update is false or when no row holds this val.
            return copy(realm, object, update, cache);
        }
    }

    public static RealmString copy(Realm realm, RealmString newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with its key value already set.
        RealmString realmObject = realm.createObject(RealmString.class, newObject.getVal());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setVal(newObject.getVal());
        return realmObject;
    }

    /**
     * val, by which the row was found, is the only field, so nothing is overwritten.
     */
    static RealmString update(Realm realm, RealmString realmObject, RealmString newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // The proxy found by val is returned as it is.
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy that is no longer valid prints a fixed text instead of reading val.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("RealmString = [");
        stringBuilder.append("{val:");
        stringBuilder.append(getVal());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same realm path, table name and row index that equals compares, so equal
        // proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded to an int; row 5 contributes 5, since 5 >>> 32 is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another RealmStringRealmProxy can be equal, never a plain RealmString.
        if (o == null || getClass() != o.getClass()) return false;

        RealmStringRealmProxy aRealmString = (RealmStringRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aRealmString.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRealmString.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality means the same row of the same table in the same file, so two proxies read from
        // one row are equal.
        if (row.getIndex() != aRealmString.row.getIndex()) return false;

        return true;
    }

    /**
     * Looks up val's column index by name in the given table and registers it under the field name
     * through setIndicesMap.
     */
    static final class RealmStringColumnInfo extends ColumnInfo {
        public final long valIndex;

        RealmStringColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.valIndex = getValidColumnIndex(path, table, "RealmString", "val");
            indicesMap.put("val", this.valIndex);

            setIndicesMap(indicesMap);
        }
    }
}
