/*
 * Maps the ChatRealm model onto one row of the "class_ChatRealm" table. Each getter and setter
 * checks that the realm is valid, then reads or writes a single column through the indexes held in
 * ChatRealmColumnInfo. initTable creates the six-column schema, including a list of links into the
 * RealmString table. validateTable checks an existing file against that same schema and returns
 * the column indexes that proxies are built with. copyOrUpdate sends an unmanaged object either to
 * update, when update is requested and a row with the same chatId exists, or to copy, which
 * creates a new row; both consult a shared cache keyed by source object before copying linked
 * RealmString items.
 */
package io.realm;

import io.ellefen.kit.localbase.model.ChatRealm;
import io.ellefen.kit.localbase.model.RealmString;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRealmRealmProxy extends ChatRealm
        implements RealmObjectProxy {

    /**
     * Field names in the same order initTable adds the columns; wrapped unmodifiable so the shared
     * static list cannot be changed through this reference.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("chatId");
        fieldNames.add("partnerIds");
        fieldNames.add("status");
        fieldNames.add("validTill");
        fieldNames.add("updated");
        fieldNames.add("viewed");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indexes resolved by validateTable; copyOrUpdate obtains them from realm.schema, so
     * every proxy of this class reads the same indexes rather than looking columns up by name.
     */
    private final ChatRealmColumnInfo columnInfo;
    /**
     * Wrapper over the row's link list, built on the first getPartnerIds call and returned as-is
     * on later calls for this proxy.
     */
    private RealmList<RealmString> partnerIdsRealmList;

    /**
     * Only columnInfo is set here; realm and row are assigned by the caller afterwards (as
     * copyOrUpdate does), and every accessor dereferences both, so the proxy cannot be used until
     * they are set.
     */
    ChatRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ChatRealmColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getChatId() {
        // Validity is checked before the row is read so use of an invalid realm fails here instead
        // of inside the row access.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.chatIdIndex);
    }

    public void setChatId(String value) {
        realm.checkIfValid();
        // This is the primary key and it should be unique and non-null.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field chatId to null.");
        }
        row.setString(columnInfo.chatIdIndex, value);
    }

    @SuppressWarnings("cast")
    public RealmList<RealmString> getPartnerIds() {
        realm.checkIfValid();
        // use the cached value if available
        if (partnerIdsRealmList != null) {
            return partnerIdsRealmList;
        } else {
            // First call only: wraps the row's list of links in a RealmList typed to RealmString
            // and bound to this realm, then keeps it in the field.
            LinkView linkView = row.getLinkList(columnInfo.partnerIdsIndex);
            partnerIdsRealmList = new RealmList<RealmString>(RealmString.class, linkView, realm);
            return partnerIdsRealmList;
        }
    }

    public void setPartnerIds(RealmList<RealmString> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.partnerIdsIndex);
        // Cleared before the null check, so passing null empties the list; for example, a list
        // holding three links ends with zero.
        links.clear();
        if (value == null) {
            return;
        }
        // Only the row index of each element is stored, so each one must be a managed, valid
        // object from this exact Realm instance, compared by reference. If an element fails a
        // check, the links added before it stay in place, because the old contents were already
        // cleared.
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            if (!linkedObject.isValid())
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            if (linkedObject.realm != realm)
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            links.add(linkedObject.row.getIndex());
        }
    }

    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.statusIndex);
    }

    public void setStatus(String value) {
        realm.checkIfValid();
        // status is the only nullable column (see initTable), so null is written as a null cell
        // instead of being rejected like chatId.
        if (value == null) {
            row.setNull(columnInfo.statusIndex);
            return;
        }
        row.setString(columnInfo.statusIndex, value);
    }

    public long getValidTill() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.validTillIndex);
    }

    public void setValidTill(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.validTillIndex, value);
    }

    public long getUpdated() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.updatedIndex);
    }

    public void setUpdated(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.updatedIndex, value);
    }

    public boolean isViewed() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.viewedIndex);
    }

    public void setViewed(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.viewedIndex, value);
    }

    /**
     * Creates the table only when absent; otherwise it returns the existing one untouched. The
     * order of addColumn calls fixes the column order, which matches FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table = null;
        if (!transaction.hasTable("class_ChatRealm")) {
            table = transaction.getTable("class_ChatRealm");
            table.addColumn(RealmFieldType.STRING, "chatId", false);
            // addColumnLink needs the target table, so the RealmString table is created first when
            // it does not yet exist.
            if (!transaction.hasTable("class_RealmString")) {
                RealmStringRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "partnerIds", transaction.getTable("class_RealmString"));
            table.addColumn(RealmFieldType.STRING, "status", true);
            table.addColumn(RealmFieldType.INTEGER, "validTill", false);
            table.addColumn(RealmFieldType.INTEGER, "updated", false);
            table.addColumn(RealmFieldType.BOOLEAN, "viewed", false);
            // chatId gets both a search index and primary-key status; validateTable later rejects
            // a file that lacks either.
            table.addSearchIndex(table.getColumnIndex("chatId"));
            table.setPrimaryKey("chatId");
        }
        else {
            table = transaction.getTable("class_ChatRealm");
        }
        return table;
    }

    /**
     * Checks the stored schema field by field in a fixed order and throws
     * RealmMigrationNeededException carrying the file path at the first mismatch; on success,
     * returns the column indexes proxies use.
     */
    public static ChatRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ChatRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ChatRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ChatRealm");
        // The count must be exactly 6, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map of the six columns, so later checks go by name and do not
        // depend on column order.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        
        // Built before the per-field checks because the nullability and link-target checks below
        // read indexes from it.
        final ChatRealmColumnInfo columnInfo = new ChatRealmColumnInfo(transaction.getPath(), table);
        
        if (!columnTypes.containsKey("chatId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'chatId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("chatId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'chatId' in existing Realm file.");
        }
        // The primary key column must be non-nullable; a nullable chatId column fails here.
        if (table.isColumnNullable(columnInfo.chatIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'chatId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'chatId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key index must equal chatId's column index, so any other primary key
        // column fails.
        if (table.getPrimaryKey() != table.getColumnIndex("chatId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'chatId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("chatId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'chatId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("partnerIds")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'partnerIds'");
        }
        if (columnTypes.get("partnerIds") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmString' for field 'partnerIds'");
        }
        if (!transaction.hasTable("class_RealmString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmString' for field 'partnerIds'");
        }
        Table realmStringTable = transaction.getTable("class_RealmString");
        // The link target is compared to the RealmString table by schema through hasSameSchema,
        // not by object identity.
        if (!table.getLinkTarget(columnInfo.partnerIdsIndex).hasSameSchema(realmStringTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'partnerIds': '" + table.getLinkTarget(columnInfo.partnerIdsIndex).getName() + "' expected - was '" + realmStringTable.getName() + "'");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        // Reversed from the other fields: status must be nullable, matching the true flag passed
        // in initTable.
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("validTill")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'validTill' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("validTill") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'validTill' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.validTillIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'validTill' does support null values in the existing Realm file. Use corresponding boxed type for field 'validTill' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("updated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'updated' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("updated") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'updated' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.updatedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'updated' does support null values in the existing Realm file. Use corresponding boxed type for field 'updated' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("viewed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'viewed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("viewed") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'viewed' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.viewedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'viewed' does support null values in the existing Realm file. Use corresponding boxed type for field 'viewed' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_ChatRealm";
    }

    /**
     * An object already managed by a realm with the same path is returned unchanged. The match is
     * by path, so an object from another instance opened on the same file is not copied.
     */
    public static ChatRealm copyOrUpdate(Realm realm, ChatRealm object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        ChatRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ChatRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Lookup by primary key needs a value; null chatId is rejected before the search.
            if (object.getChatId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // findFirstString returns -1 when no row has this chatId; in that case canUpdate
            // becomes false and the object is copied as a new row instead.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getChatId());
            if (rowIndex != -1) {
                realmObject = new ChatRealmRealmProxy(realm.schema.getColumnInfo(ChatRealm.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Maps the source object to the managed proxy so later lookups of the same source
                // within this copy reuse this row.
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

    /**
     * createObject is given the chatId so the new row is created with its primary key already set.
     * The object is cached before links are copied, and each list item already in the cache is
     * appended as that managed object without calling RealmStringRealmProxy.copyOrUpdate.
     */
    public static ChatRealm copy(Realm realm, ChatRealm newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        ChatRealm realmObject = realm.createObject(ChatRealm.class, newObject.getChatId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setChatId(newObject.getChatId());
        RealmList<RealmString> partnerIdsList = newObject.getPartnerIds();
        // A null source list leaves the new row's list empty.
        if (partnerIdsList != null) {
            RealmList<RealmString> partnerIdsRealmList = realmObject.getPartnerIds();
            for (int i = 0; i < partnerIdsList.size(); i++) {
                RealmString partnerIdsItem = partnerIdsList.get(i);
                RealmString cachepartnerIds = (RealmString) cache.get(partnerIdsItem);
                if (cachepartnerIds != null) {
                    partnerIdsRealmList.add(cachepartnerIds);
                } else {
                    // The caller's update flag is passed on, so linked items are copied or updated
                    // under the same mode.
                    partnerIdsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, partnerIdsList.get(i), update, cache));
                }
            }
        }
        // A null status passes through to setStatus, which stores a null cell.
        realmObject.setStatus(newObject.getStatus());
        realmObject.setValidTill(newObject.getValidTill());
        realmObject.setUpdated(newObject.getUpdated());
        realmObject.setViewed(newObject.isViewed());
        return realmObject;
    }

    /**
     * Overwrites every field except chatId, which already matches because the row was found by it.
     * The link list is cleared, then rebuilt from the source; a null source list leaves it empty.
     */
    static ChatRealm update(Realm realm, ChatRealm realmObject, ChatRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        RealmList<RealmString> partnerIdsList = newObject.getPartnerIds();
        RealmList<RealmString> partnerIdsRealmList = realmObject.getPartnerIds();
        partnerIdsRealmList.clear();
        if (partnerIdsList != null) {
            for (int i = 0; i < partnerIdsList.size(); i++) {
                RealmString partnerIdsItem = partnerIdsList.get(i);
                RealmString cachepartnerIds = (RealmString) cache.get(partnerIdsItem);
                if (cachepartnerIds != null) {
                    partnerIdsRealmList.add(cachepartnerIds);
                } else {
                    // true is passed here because this path runs only when updating was requested
                    // and a matching row was found.
                    partnerIdsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, partnerIdsList.get(i), true, cache));
                }
            }
        }
        realmObject.setStatus(newObject.getStatus());
        realmObject.setValidTill(newObject.getValidTill());
        realmObject.setUpdated(newObject.getUpdated());
        realmObject.setViewed(newObject.isViewed());
        return realmObject;
    }

    @Override
    public String toString() {
        // Returns early for an invalid object so no getter touches the row.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("ChatRealm = [");
        stringBuilder.append("{chatId:");
        stringBuilder.append(getChatId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{partnerIds:");
        // Only the list size is shown, not its elements; three links print as
        // RealmList<RealmString>[3].
        stringBuilder.append("RealmList<RealmString>[").append(getPartnerIds().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getStatus() != null ? getStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validTill:");
        stringBuilder.append(getValidTill());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updated:");
        stringBuilder.append(getUpdated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{viewed:");
        stringBuilder.append(isViewed());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same three values that equals compares (realm path, table name, row index), so
        // equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by xoring its high half into its low half; an
        // index of 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a proxy never equals an unmanaged ChatRealm or another
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        ChatRealmRealmProxy aChatRealm = (ChatRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aChatRealm.realm.getPath();
        // Paths are compared null-safely: two null paths count as equal, and a null path never
        // equals a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aChatRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm path and table but a different row means a different stored object.
        if (row.getIndex() != aChatRealm.row.getIndex()) return false;

        return true;
    }

    /**
     * Resolves each field's column index by name once, in the order initTable creates the columns,
     * and holds them in final fields for the accessors.
     */
    static final class ChatRealmColumnInfo extends ColumnInfo {
        public final long chatIdIndex;
        public final long partnerIdsIndex;
        public final long statusIndex;
        public final long validTillIndex;
        public final long updatedIndex;
        public final long viewedIndex;

        ChatRealmColumnInfo(String path, Table table) {
            // Sized for the six fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.chatIdIndex = getValidColumnIndex(path, table, "ChatRealm", "chatId");
            indicesMap.put("chatId", this.chatIdIndex);
            this.partnerIdsIndex = getValidColumnIndex(path, table, "ChatRealm", "partnerIds");
            indicesMap.put("partnerIds", this.partnerIdsIndex);
            this.statusIndex = getValidColumnIndex(path, table, "ChatRealm", "status");
            indicesMap.put("status", this.statusIndex);
            this.validTillIndex = getValidColumnIndex(path, table, "ChatRealm", "validTill");
            indicesMap.put("validTill", this.validTillIndex);
            this.updatedIndex = getValidColumnIndex(path, table, "ChatRealm", "updated");
            indicesMap.put("updated", this.updatedIndex);
            this.viewedIndex = getValidColumnIndex(path, table, "ChatRealm", "viewed");
            indicesMap.put("viewed", this.viewedIndex);

            // Registers the name-to-index map with the base ColumnInfo alongside the typed fields.
            setIndicesMap(indicesMap);
        }
    }
}
