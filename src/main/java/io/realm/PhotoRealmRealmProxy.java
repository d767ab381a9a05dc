/*
 * Binds the PhotoRealm model to a Realm table named class_PhotoRealm with three string columns:
 * photoId, url and status. initTable creates that table with photoId as a non-null, indexed
 * primary key, and validateTable checks an existing table against the same layout. validateTable
 * returns the column indices that the accessors read through columnInfo. Each accessor calls
 * realm.checkIfValid before it touches row, so realm and row must both be set on a proxy before
 * use. copyOrUpdate either reuses the object, overwrites the row holding the same photoId through
 * update, or inserts a new row through copy, and it records the result in the caller's cache.
 */
package io.realm;

import io.ellefen.kit.localbase.model.PhotoRealm;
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
 * Proxy over one managed PhotoRealm row; photoId is the primary key.
 */
public class PhotoRealmRealmProxy extends PhotoRealm
        implements RealmObjectProxy {

    /**
     * Column names in the order initTable adds them. The list cannot be modified.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("photoId");
        fieldNames.add("url");
        fieldNames.add("status");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Supplies the column index for each field, so every accessor reaches its column through this
     * object rather than through a fixed position.
     */
    private final PhotoRealmColumnInfo columnInfo;

    PhotoRealmRealmProxy(ColumnInfo columnInfo) {
        // The cast accepts only a PhotoRealmColumnInfo; any other ColumnInfo subtype throws
        // ClassCastException here.
        this.columnInfo = (PhotoRealmColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getPhotoId() {
        // checkIfValid runs before every row access in this class, so a proxy whose realm fails
        // that check never reads or writes its row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.photoIdIndex);
    }

    public void setPhotoId(String value) {
        realm.checkIfValid();
        // photoId is the primary key and initTable adds it as non-nullable, so null is rejected
        // here instead of being written.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field photoId to null.");
        }
        row.setString(columnInfo.photoIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String getUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.urlIndex);
    }

    public void setUrl(String value) {
        realm.checkIfValid();
        // url is a nullable column, so null is stored as a null cell; the early return keeps
        // setString from ever receiving null.
        if (value == null) {
            row.setNull(columnInfo.urlIndex);
            return;
        }
        row.setString(columnInfo.urlIndex, value);
    }

    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.statusIndex);
    }

    public void setStatus(String value) {
        realm.checkIfValid();
        // status is nullable like url and gets the same null handling.
        if (value == null) {
            row.setNull(columnInfo.statusIndex);
            return;
        }
        row.setString(columnInfo.statusIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        Table table = null;
        // Only a missing table gets its columns, index and primary key added; an existing table is
        // returned untouched, and validateTable checks it separately.
        if (!transaction.hasTable("class_PhotoRealm")) {
            table = transaction.getTable("class_PhotoRealm");
            // The last argument is the nullable flag: false for photoId and true for url and
            // status, which is exactly what validateTable later demands.
            table.addColumn(RealmFieldType.STRING, "photoId", false);
            table.addColumn(RealmFieldType.STRING, "url", true);
            table.addColumn(RealmFieldType.STRING, "status", true);
            // photoId gets a search index as well as being the primary key; validateTable rejects
            // a table where photoId lacks either one.
            table.addSearchIndex(table.getColumnIndex("photoId"));
            table.setPrimaryKey("photoId");
        }
        else {
            table = transaction.getTable("class_PhotoRealm");
        }
        return table;
    }

    public static PhotoRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_PhotoRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The PhotoRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_PhotoRealm");
        // Exactly three columns are required, so a table with one extra column fails here even
        // when photoId, url and status are all correct.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type so the checks below find fields by name, whatever
        // their position in the table.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks because the nullability checks below read its indices.
        final PhotoRealmColumnInfo columnInfo = new PhotoRealmColumnInfo(transaction.getPath(), table);

        // Each field is checked for presence, then type, then nullability; the first mismatch
        // throws, so one call reports only one problem.
        if (!columnTypes.containsKey("photoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photoId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("photoId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'photoId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.photoIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'photoId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'photoId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key index must equal photoId's column index, so a key set on any
        // other column fails.
        if (table.getPrimaryKey() != table.getColumnIndex("photoId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'photoId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("photoId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'photoId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("url") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'url' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'url' is required. Either set @Required to field 'url' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Reached only when every check passes; the returned indices give the accessors their
        // columns.
        return columnInfo;
    }

    public static String getTableName() {
        return "class_PhotoRealm";
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Otherwise the
     * row with the same photoId is updated, or a new row is copied when there is none.
     */
    public static PhotoRealm copyOrUpdate(Realm realm, PhotoRealm object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Reuse depends only on the realm path: an object managed on the same file is returned
        // unchanged, while one from a different file, or an unmanaged one, goes on below.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        PhotoRealm realmObject = null;
        // canUpdate starts as the caller's flag and falls to false when no row has this photoId,
        // so the copy path handles both a refused update and a missing row.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(PhotoRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null key cannot be looked up; this check runs only when update is true.
            if (object.getPhotoId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // findFirstString returns -1 when no row holds the key; for example, if "p1" is stored
            // at row 4, it returns 4 and a proxy bound to row 4 is then updated.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getPhotoId());
            if (rowIndex != -1) {
                // The proxy is wired up here: column info from the schema first, then realm and
                // row, which every accessor needs.
                realmObject = new PhotoRealmRealmProxy(realm.schema.getColumnInfo(PhotoRealm.class));
                realmObject.realm = realm;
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
            return copy(realm, object, update, cache);
        }
    }

    public static PhotoRealm copy(Realm realm, PhotoRealm newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The row is created with its primary key value up front; the setters below then fill the
        // remaining columns.
        PhotoRealm realmObject = realm.createObject(PhotoRealm.class, newObject.getPhotoId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setPhotoId(newObject.getPhotoId());
        realmObject.setUrl(newObject.getUrl());
        realmObject.setStatus(newObject.getStatus());
        return realmObject;
    }

    /**
     * Every field but the primary key, by which the row was found, is overwritten from newObject.
     */
    static PhotoRealm update(Realm realm, PhotoRealm realmObject, PhotoRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // url and status are written even when null, which clears any values the row held before.
        realmObject.setUrl(newObject.getUrl());
        realmObject.setStatus(newObject.getStatus());
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy that is no longer valid prints a fixed text instead of reading its fields.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("PhotoRealm = [");
        stringBuilder.append("{photoId:");
        stringBuilder.append(getPhotoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        // A null url or status prints as the word null.
        stringBuilder.append(getUrl() != null ? getUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus() != null ? getStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash combines the realm path, table name and row index, the same three values that
        // equals compares, so equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long row index to an int by XOR of its high and low halves; for row 5, 5 ^ (5
        // >>> 32) is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another PhotoRealmRealmProxy can be equal; a plain PhotoRealm with the same field
        // values is not.
        if (o == null || getClass() != o.getClass()) return false;

        PhotoRealmRealmProxy aPhotoRealm = (PhotoRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aPhotoRealm.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aPhotoRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Proxies are equal when they point at the same row of the same table in the same file,
        // whatever their field values.
        if (row.getIndex() != aPhotoRealm.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds each field's column index, found by name in the given table; setIndicesMap receives
     * the same three indices keyed by field name.
     */
    static final class PhotoRealmColumnInfo extends ColumnInfo {
        public final long photoIdIndex;
        public final long urlIndex;
        public final long statusIndex;

        PhotoRealmColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.photoIdIndex = getValidColumnIndex(path, table, "PhotoRealm", "photoId");
            indicesMap.put("photoId", this.photoIdIndex);
            this.urlIndex = getValidColumnIndex(path, table, "PhotoRealm", "url");
            indicesMap.put("url", this.urlIndex);
            this.statusIndex = getValidColumnIndex(path, table, "PhotoRealm", "status");
            indicesMap.put("status", this.statusIndex);

            setIndicesMap(indicesMap);
        }
    }
}
