/*
 * Backs a managed ChatMessageRealm with one row of the class_ChatMessageRealm table. Every getter
 * and setter reads or writes that row through column indices held in ChatMessageRealmColumnInfo.
 * The static methods handle schema and copies: initTable creates the table when it is absent, and
 * validateTable checks an existing file's columns and returns the indices. copyOrUpdate, copy and
 * update move an unmanaged object's values into rows. Proxies compare and hash by Realm path,
 * table name and row index, not by field values.
 */
package io.realm;

import io.ellefen.kit.localbase.model.ChatMessageRealm;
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
 * Proxy over one managed ChatMessageRealm row. messageIdentifier is the primary key: createObject
 * writes it, and it has no setter.
 */
public class ChatMessageRealmRealmProxy extends ChatMessageRealm
        implements RealmObjectProxy {

    /**
     * Column names in the order initTable adds them. The list cannot be modified.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        // The count of eight names is also the exact column count validateTable requires of an
        // existing table.
        fieldNames.add("messageIdentifier");
        fieldNames.add("chatId");
        fieldNames.add("id");
        fieldNames.add("message");
        fieldNames.add("timestamp");
        fieldNames.add("userId");
        fieldNames.add("jsonEncodedMessage");
        fieldNames.add("status");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Holds the column indices every accessor uses, so accessors do not depend on where a column
     * sits in the table.
     */
    private final ChatMessageRealmColumnInfo columnInfo;

    ChatMessageRealmRealmProxy(ColumnInfo columnInfo) {
        // The cast fails with ClassCastException if a ColumnInfo of another class is passed.
        this.columnInfo = (ChatMessageRealmColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getMessageIdentifier() {
        // Like every accessor here, this calls realm.checkIfValid on the inherited realm before
        // using the inherited row.
        realm.checkIfValid();
        // The key column is non-nullable, as validateTable requires.
        return (java.lang.String) row.getString(columnInfo.messageIdentifierIndex);
    }

    @SuppressWarnings("cast")
    public String getChatId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.chatIdIndex);
    }

    public void setChatId(String value) {
        realm.checkIfValid();
        // chatId is a nullable column, so null is stored with setNull. The same pattern guards
        // message, userId, jsonEncodedMessage and status.
        if (value == null) {
            row.setNull(columnInfo.chatIdIndex);
            return;
        }
        row.setString(columnInfo.chatIdIndex, value);
    }

    @SuppressWarnings("cast")
    public long getId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.idIndex);
    }

    /**
     * id and timestamp are non-nullable primitive columns, so their setters have no null branch.
     */
    public void setId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.idIndex, value);
    }

    @SuppressWarnings("cast")
    public String getMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.messageIndex);
    }

    public void setMessage(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.messageIndex);
            return;
        }
        row.setString(columnInfo.messageIndex, value);
    }

    @SuppressWarnings("cast")
    public double getTimestamp() {
        realm.checkIfValid();
        // The column cannot hold null, so a valid row always yields a number.
        return (double) row.getDouble(columnInfo.timestampIndex);
    }

    public void setTimestamp(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.timestampIndex, value);
    }

    @SuppressWarnings("cast")
    public String getUserId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.userIdIndex);
    }

    public void setUserId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.userIdIndex);
            return;
        }
        row.setString(columnInfo.userIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String getJsonEncodedMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.jsonEncodedMessageIndex);
    }

    public void setJsonEncodedMessage(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.jsonEncodedMessageIndex);
            return;
        }
        row.setString(columnInfo.jsonEncodedMessageIndex, value);
    }

    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.statusIndex);
    }

    public void setStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.statusIndex);
            return;
        }
        row.setString(columnInfo.statusIndex, value);
    }

    /**
     * Creates the table with its eight columns, key index and primary key only when the
     * transaction has no such table. An existing table is returned as is, and its shape is left to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table = null;
        // hasTable is checked first, so calling initTable on every open leaves an existing table
        // and its data untouched.
        if (!transaction.hasTable("class_ChatMessageRealm")) {
            table = transaction.getTable("class_ChatMessageRealm");
            // The third argument marks nullability: messageIdentifier, id and timestamp are not
            // nullable, and the other five string columns are.
            table.addColumn(RealmFieldType.STRING, "messageIdentifier", false);
            table.addColumn(RealmFieldType.STRING, "chatId", true);
            table.addColumn(RealmFieldType.INTEGER, "id", false);
            table.addColumn(RealmFieldType.STRING, "message", true);
            table.addColumn(RealmFieldType.DOUBLE, "timestamp", false);
            table.addColumn(RealmFieldType.STRING, "userId", true);
            table.addColumn(RealmFieldType.STRING, "jsonEncodedMessage", true);
            table.addColumn(RealmFieldType.STRING, "status", true);
            // The search index on the key column and the primary key set next match the two extra
            // checks validateTable makes for messageIdentifier.
            table.addSearchIndex(table.getColumnIndex("messageIdentifier"));
            // setPrimaryKey names the column, so it comes after all addColumn calls.
            table.setPrimaryKey("messageIdentifier");
        }
        else {
            table = transaction.getTable("class_ChatMessageRealm");
        }
        return table;
    }

    /**
     * Fails with RealmMigrationNeededException at the first mismatch. It checks, in order, that
     * the table is present, that it has exactly eight columns, then each field's presence, type
     * and nullability, plus the primary key and search index for messageIdentifier. On success it
     * returns the column indices the proxies use.
     */
    public static ChatMessageRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ChatMessageRealm")) {
            // Every exception carries the path of the Realm file being checked.
            throw new RealmMigrationNeededException(transaction.getPath(), "The ChatMessageRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ChatMessageRealm");
        // A table with nine columns fails here with "expected 8 but was 9" before any field is
        // examined.
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        // Maps each column name to its type, so each field is looked up by name regardless of
        // column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The loop reads indices 0 to 7, which all exist once the count check has passed.
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks, with its indices looked up by name in this table. The
        // nullability checks below use them.
        final ChatMessageRealmColumnInfo columnInfo = new ChatMessageRealmColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("messageIdentifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'messageIdentifier' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The type check runs only after presence is confirmed, so get never returns null here.
        if (columnTypes.get("messageIdentifier") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'messageIdentifier' in existing Realm file.");
        }
        // The primary key column must be non-nullable.
        if (table.isColumnNullable(columnInfo.messageIdentifierIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'messageIdentifier' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'messageIdentifier' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey must equal the index of the messageIdentifier column; a table keyed on
        // another column fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("messageIdentifier")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'messageIdentifier' in existing Realm file. Add @PrimaryKey.");
        }
        // An existing key column without a search index fails too, since initTable always adds
        // one.
        if (!table.hasSearchIndex(table.getColumnIndex("messageIdentifier"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'messageIdentifier' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("chatId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'chatId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("chatId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'chatId' in existing Realm file.");
        }
        // String fields other than the key must be nullable, so a non-nullable chatId column fails
        // here.
        if (!table.isColumnNullable(columnInfo.chatIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'chatId' is required. Either set @Required to field 'chatId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'id' in existing Realm file.");
        }
        // The long id must be non-nullable to match its primitive Java type.
        if (table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' does support null values in the existing Realm file. Use corresponding boxed type for field 'id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("message") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'message' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'message' is required. Either set @Required to field 'message' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'timestamp' in existing Realm file.");
        }
        // The primitive double timestamp follows the same rule as id.
        if (table.isColumnNullable(columnInfo.timestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'timestamp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("userId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userId' in existing Realm file.");
        }
        // userId, like chatId, must be a nullable String column.
        if (!table.isColumnNullable(columnInfo.userIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'userId' is required. Either set @Required to field 'userId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("jsonEncodedMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'jsonEncodedMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("jsonEncodedMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'jsonEncodedMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.jsonEncodedMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'jsonEncodedMessage' is required. Either set @Required to field 'jsonEncodedMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        // status is the last of the eight fields checked; passing it means every column matched.
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Only a table that passed every check reaches this return, so these indices are the ones
        // the accessors read through.
        return columnInfo;
    }

    /**
     * The same name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_ChatMessageRealm";
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Otherwise the
     * row with the same messageIdentifier is updated, or a new row is copied when there is none.
     */
    public static ChatMessageRealm copyOrUpdate(Realm realm, ChatMessageRealm object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a Realm at a different path falls through and is copied
        // into this one.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        // realmObject stays null unless an existing row is found by key.
        ChatMessageRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ChatMessageRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looking a row up needs a key, so a null messageIdentifier throws
            // IllegalArgumentException before the search.
            if (object.getMessageIdentifier() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // findFirstString returns -1 when no row has this key. canUpdate then turns false and
            // the object is copied as a new row.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getMessageIdentifier());
            if (rowIndex != -1) {
                // For an existing row, a fresh proxy is bound to it and then update overwrites its
                // fields.
                realmObject = new ChatMessageRealmRealmProxy(realm.schema.getColumnInfo(ChatMessageRealm.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the unmanaged source to the proxy over its row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        // With update true and key m1 stored at row 5, a proxy is bound to row 5 and overwritten.
        // With update false, the object goes straight to copy.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with newObject's key through realm.createObject, then copies the other seven
     * fields through the proxy setters. Like update, it must run inside a write transaction.
     */
    public static ChatMessageRealm copy(Realm realm, ChatMessageRealm newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        ChatMessageRealm realmObject = realm.createObject(ChatMessageRealm.class, newObject.getMessageIdentifier());
        // The source is mapped to the new proxy as soon as the row exists.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setChatId(newObject.getChatId());
        realmObject.setId(newObject.getId());
        realmObject.setMessage(newObject.getMessage());
        realmObject.setTimestamp(newObject.getTimestamp());
        realmObject.setUserId(newObject.getUserId());
        realmObject.setJsonEncodedMessage(newObject.getJsonEncodedMessage());
        realmObject.setStatus(newObject.getStatus());
        return realmObject;
    }

    /**
     * Every field but the primary key, by which the row was found, is overwritten from newObject.
     */
    static ChatMessageRealm update(Realm realm, ChatMessageRealm realmObject, ChatMessageRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Values come from newObject's getters; a null string clears the nullable column through
        // the setter's setNull branch.
        realmObject.setChatId(newObject.getChatId());
        realmObject.setId(newObject.getId());
        realmObject.setMessage(newObject.getMessage());
        realmObject.setTimestamp(newObject.getTimestamp());
        realmObject.setUserId(newObject.getUserId());
        realmObject.setJsonEncodedMessage(newObject.getJsonEncodedMessage());
        realmObject.setStatus(newObject.getStatus());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object prints only "Invalid object" instead of reading its row.
        if (!isValid()) { return "Invalid object"; }
        // Output looks like ChatMessageRealm = [{messageIdentifier:m1},{chatId:null},{id:3},...]
        // with nullable strings shown as null.
        StringBuilder stringBuilder = new StringBuilder("ChatMessageRealm = [");
        stringBuilder.append("{messageIdentifier:");
        stringBuilder.append(getMessageIdentifier());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatId:");
        stringBuilder.append(getChatId() != null ? getChatId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(getMessage() != null ? getMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userId:");
        stringBuilder.append(getUserId() != null ? getUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{jsonEncodedMessage:");
        stringBuilder.append(getJsonEncodedMessage() != null ? getJsonEncodedMessage() : "null");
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
        // The hash uses the same three values as equals, so equal proxies hash alike.
        String realmName = realm.getPath();
        // The table name comes from the row's table, so proxies of different tables at the same
        // index hash apart.
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // 17 and 31 are the usual seed and multiplier of this hash combination.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded to an int by XOR of its high and low halves; row 5 gives 5
        // ^ 0 = 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an unmanaged ChatMessageRealm never equals a proxy, even with
        // the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessageRealmRealmProxy aChatMessageRealm = (ChatMessageRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aChatMessageRealm.realm.getPath();
        // Paths are compared with null allowed on either side; two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aChatMessageRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when path, table name and row index all match; field values are
        // never compared.
        if (row.getIndex() != aChatMessageRealm.row.getIndex()) return false;

        return true;
    }

    /**
     * Resolves each column's index by name in the given table and also records the name-to-index
     * pairs through setIndicesMap.
     */
    static final class ChatMessageRealmColumnInfo extends ColumnInfo {
        public final long messageIdentifierIndex;
        public final long chatIdIndex;
        public final long idIndex;
        public final long messageIndex;
        public final long timestampIndex;
        public final long userIdIndex;
        public final long jsonEncodedMessageIndex;
        public final long statusIndex;

        ChatMessageRealmColumnInfo(String path, Table table) {
            // Sized for the eight columns.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(8);
            // Each index is read from this table by name, so a file whose columns sit in another
            // order still maps correctly.
            this.messageIdentifierIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "messageIdentifier");
            indicesMap.put("messageIdentifier", this.messageIdentifierIndex);
            this.chatIdIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "chatId");
            indicesMap.put("chatId", this.chatIdIndex);
            this.idIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "id");
            indicesMap.put("id", this.idIndex);
            this.messageIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "message");
            indicesMap.put("message", this.messageIndex);
            this.timestampIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "timestamp");
            indicesMap.put("timestamp", this.timestampIndex);
            this.userIdIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "userId");
            indicesMap.put("userId", this.userIdIndex);
            this.jsonEncodedMessageIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "jsonEncodedMessage");
            indicesMap.put("jsonEncodedMessage", this.jsonEncodedMessageIndex);
            this.statusIndex = getValidColumnIndex(path, table, "ChatMessageRealm", "status");
            indicesMap.put("status", this.statusIndex);

            // The map hands the same name-to-index pairs to the ColumnInfo base class.
            setIndicesMap(indicesMap);
        }
    }
}
