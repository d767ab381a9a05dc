/*
 * Maps the UserRealm model onto one row of a Realm table. Each getter and setter reads or writes
 * one column of the row held in the inherited realm and row fields, using column indices resolved
 * by the nested column-info class. initTable builds the "class_UserRealm" table, creating the
 * photo table first if it is absent. validateTable checks an existing table field by field and
 * returns the column info that the constructor takes. copyOrUpdate either writes a new row keyed
 * by userId (copy) or overwrites the row already holding that key (update), and both paths share a
 * cache map so photos already copied are reused.
 */
package io.realm;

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

/**
 * Subclass that replaces the model's plain fields with accessors backed by a table row. The
 * constructor sets only columnInfo, so realm and row must be assigned before any accessor runs, as
 * copyOrUpdate does right after construction.
 */
public class UserRealmRealmProxy extends io.ellefen.kit.localbase.model.UserRealm
    implements RealmObjectProxy {

    /**
     * Holds the column index of each of the 17 persisted fields. Accessors use these indices
     * instead of assuming a column order, so a table whose columns sit in a different order still
     * maps correctly.
     */
    static final class UserRealmColumnInfo extends ColumnInfo
    {
        public final long userIdIndex;
        public final long genderIndex;
        public final long targetIndex;
        public final long latIndex;
        public final long lngIndex;
        public final long distanceIndex;
        public final long searchVisibleIndex;
        public final long mapVisibleIndex;
        public final long sloganIndex;
        public final long pushTokenIndex;
        public final long createdIndex;
        public final long deletedIndex;
        public final long chatIdIndex;
        public final long photosIndex;
        public final long myRelationIndex;
        public final long userRelationIndex;
        public final long likeViewedIndex;

        /**
         * Looks up every index by column name in the given table. The map is sized 17, which with
         * the default load factor rounds up to capacity 32 and a resize threshold of 24, so the 17
         * entries never trigger a rehash.
         */
        UserRealmColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(17);
            this.userIdIndex = getValidColumnIndex(path, table, "UserRealm", "userId");
            indicesMap.put("userId", this.userIdIndex);
            this.genderIndex = getValidColumnIndex(path, table, "UserRealm", "gender");
            indicesMap.put("gender", this.genderIndex);
            this.targetIndex = getValidColumnIndex(path, table, "UserRealm", "target");
            indicesMap.put("target", this.targetIndex);
            this.latIndex = getValidColumnIndex(path, table, "UserRealm", "lat");
            indicesMap.put("lat", this.latIndex);
            this.lngIndex = getValidColumnIndex(path, table, "UserRealm", "lng");
            indicesMap.put("lng", this.lngIndex);
            this.distanceIndex = getValidColumnIndex(path, table, "UserRealm", "distance");
            indicesMap.put("distance", this.distanceIndex);
            this.searchVisibleIndex = getValidColumnIndex(path, table, "UserRealm", "searchVisible");
            indicesMap.put("searchVisible", this.searchVisibleIndex);
            this.mapVisibleIndex = getValidColumnIndex(path, table, "UserRealm", "mapVisible");
            indicesMap.put("mapVisible", this.mapVisibleIndex);
            this.sloganIndex = getValidColumnIndex(path, table, "UserRealm", "slogan");
            indicesMap.put("slogan", this.sloganIndex);
            this.pushTokenIndex = getValidColumnIndex(path, table, "UserRealm", "pushToken");
            indicesMap.put("pushToken", this.pushTokenIndex);
            this.createdIndex = getValidColumnIndex(path, table, "UserRealm", "created");
            indicesMap.put("created", this.createdIndex);
            this.deletedIndex = getValidColumnIndex(path, table, "UserRealm", "deleted");
            indicesMap.put("deleted", this.deletedIndex);
            this.chatIdIndex = getValidColumnIndex(path, table, "UserRealm", "chatId");
            indicesMap.put("chatId", this.chatIdIndex);
            this.photosIndex = getValidColumnIndex(path, table, "UserRealm", "photos");
            indicesMap.put("photos", this.photosIndex);
            this.myRelationIndex = getValidColumnIndex(path, table, "UserRealm", "myRelation");
            indicesMap.put("myRelation", this.myRelationIndex);
            this.userRelationIndex = getValidColumnIndex(path, table, "UserRealm", "userRelation");
            indicesMap.put("userRelation", this.userRelationIndex);
            this.likeViewedIndex = getValidColumnIndex(path, table, "UserRealm", "likeViewed");
            indicesMap.put("likeViewed", this.likeViewedIndex);

            // Passes the name-to-index map to the ColumnInfo base, so an index can be found by
            // field name as well as through the typed fields above.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared by every accessor and by the nullability checks in validateTable. It is cast from
     * whatever ColumnInfo the constructor receives.
     */
    private final UserRealmColumnInfo columnInfo;
    /**
     * Cached list wrapper for the photos link column, built on the first getPhotos call and
     * returned on later ones. setPhotos edits the underlying link view directly and leaves this
     * cache as it is.
     */
    private RealmList<io.ellefen.kit.localbase.model.PhotoRealm> photosRealmList;

    /**
     * Persisted field names in the same order in which initTable adds the columns, wrapped as
     * unmodifiable so holders of the list cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("userId");
        fieldNames.add("gender");
        fieldNames.add("target");
        fieldNames.add("lat");
        fieldNames.add("lng");
        fieldNames.add("distance");
        fieldNames.add("searchVisible");
        fieldNames.add("mapVisible");
        fieldNames.add("slogan");
        fieldNames.add("pushToken");
        fieldNames.add("created");
        fieldNames.add("deleted");
        fieldNames.add("chatId");
        fieldNames.add("photos");
        fieldNames.add("myRelation");
        fieldNames.add("userRelation");
        fieldNames.add("likeViewed");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast throws ClassCastException if the ColumnInfo belongs to another model class. realm
     * and row stay unset here.
     */
    UserRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (UserRealmColumnInfo) columnInfo;
    }

    /**
     * Like every accessor below, this checks that the Realm can still be used before it touches
     * the row, so a stale proxy fails at that check rather than at the row read.
     */
    @SuppressWarnings("cast")
    public String getUserId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.userIdIndex);
    }

    /**
     * userId is the primary key column and initTable creates it as non-nullable, so a null value
     * is rejected here with a clear message before it reaches the row.
     */
    public void setUserId(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field userId to null.");
        }
        row.setString(columnInfo.userIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String getGender() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.genderIndex);
    }

    /**
     * gender is a nullable column. Because setString takes a real value, null has to go through
     * setNull, and getGender then returns null.
     */
    public void setGender(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.genderIndex);
        } else {
            row.setString(columnInfo.genderIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String getTarget() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.targetIndex);
    }

    public void setTarget(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.targetIndex);
        } else {
            row.setString(columnInfo.targetIndex, value);
        }
    }

    /**
     * Stored in a FLOAT column, so the cast to float changes nothing and the value round-trips
     * exactly.
     */
    @SuppressWarnings("cast")
    public float getLat() {
        realm.checkIfValid();
        return (float) row.getFloat(columnInfo.latIndex);
    }

    public void setLat(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.latIndex, value);
    }

    @SuppressWarnings("cast")
    public float getLng() {
        realm.checkIfValid();
        return (float) row.getFloat(columnInfo.lngIndex);
    }

    public void setLng(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.lngIndex, value);
    }

    /**
     * distance lives in an INTEGER (long) column. The narrowing cast keeps only the low 32 bits,
     * so a stored 2147483648 written by other code would read back as -2147483648. setDistance
     * only ever widens an int, so its own writes round-trip.
     */
    @SuppressWarnings("cast")
    public int getDistance() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.distanceIndex);
    }

    public void setDistance(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.distanceIndex, (long) value);
    }

    /**
     * BOOLEAN column that is non-nullable in both initTable and validateTable, so the primitive
     * return type never has to represent null.
     */
    @SuppressWarnings("cast")
    public boolean getSearchVisible() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.searchVisibleIndex);
    }

    public void setSearchVisible(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.searchVisibleIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean getMapVisible() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.mapVisibleIndex);
    }

    public void setMapVisible(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.mapVisibleIndex, value);
    }

    @SuppressWarnings("cast")
    public String getSlogan() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.sloganIndex);
    }

    public void setSlogan(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.sloganIndex);
        } else {
            row.setString(columnInfo.sloganIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String getPushToken() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.pushTokenIndex);
    }

    public void setPushToken(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.pushTokenIndex);
        } else {
            row.setString(columnInfo.pushTokenIndex, value);
        }
    }

    /**
     * created uses the full long range of its INTEGER column with no conversion in either
     * direction.
     */
    @SuppressWarnings("cast")
    public long getCreated() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.createdIndex);
    }

    public void setCreated(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.createdIndex, value);
    }

    /**
     * The getter is named isDeleted rather than getDeleted. copy and update call it under that
     * name.
     */
    @SuppressWarnings("cast")
    public boolean isDeleted() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.deletedIndex);
    }

    public void setDeleted(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.deletedIndex, value);
    }

    /**
     * Nullable string, written through setNull for null just like gender.
     */
    @SuppressWarnings("cast")
    public String getChatId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.chatIdIndex);
    }

    public void setChatId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.chatIdIndex);
        } else {
            row.setString(columnInfo.chatIdIndex, value);
        }
    }

    /**
     * Returns a live list over the row's link list, so adding to or removing from the returned
     * list changes the stored links directly.
     */
    public RealmList<io.ellefen.kit.localbase.model.PhotoRealm> getPhotos() {
        realm.checkIfValid();
        // use the cached value if available
        if (photosRealmList != null) {
            return photosRealmList;
        } else {
            // Built only once per proxy. Later calls return the same wrapper, so callers holding
            // an earlier reference see the same list.
            LinkView linkView = row.getLinkList(columnInfo.photosIndex);
            photosRealmList = new RealmList<io.ellefen.kit.localbase.model.PhotoRealm>(io.ellefen.kit.localbase.model.PhotoRealm.class, linkView, realm);
            return photosRealmList;
        }
    }

    /**
     * Replaces the whole photo list. The links are cleared before the null check, so passing null
     * leaves the list empty rather than unchanged.
     */
    public void setPhotos(RealmList<io.ellefen.kit.localbase.model.PhotoRealm> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.photosIndex);
        links.clear();

        if (value == null) {
            return;
        }


        // Links are added one at a time as they pass the checks. If an element fails, the old
        // links are already gone and the elements before it stay linked.
        for (RealmObject linkedObject : value) {
            if (!(linkedObject.isValid()))
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            // Compares the Realm instance by reference, so a photo managed by another instance of
            // the same file is rejected here.
            if (!(linkedObject.realm == realm))
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");

            // The link stores the target's row index in its own table, which is why the element
            // must be a managed object with a row.
            links.add(linkedObject.row.getIndex());
        }
    }

    @SuppressWarnings("cast")
    public String getMyRelation() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.myRelationIndex);
    }

    public void setMyRelation(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.myRelationIndex);
        } else {
            row.setString(columnInfo.myRelationIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String getUserRelation() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.userRelationIndex);
    }

    public void setUserRelation(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.userRelationIndex);
        } else {
            row.setString(columnInfo.userRelationIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public boolean isLikeViewed() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.likeViewedIndex);
    }

    public void setLikeViewed(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.likeViewedIndex, value);
    }

    /**
     * Creates the table with its 17 columns and returns it, or returns the existing table
     * unchanged. An existing table is not inspected here; validateTable is where its columns are
     * checked.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_UserRealm")) {
            Table table = transaction.getTable("class_UserRealm");
            // The second argument of addColumn is nullability. It is false for userId and the
            // primitive columns and true for the optional strings, which is the split
            // validateTable later enforces.
            table.addColumn(RealmFieldType.STRING, "userId", false);
            table.addColumn(RealmFieldType.STRING, "gender", true);
            table.addColumn(RealmFieldType.STRING, "target", true);
            table.addColumn(RealmFieldType.FLOAT, "lat", false);
            table.addColumn(RealmFieldType.FLOAT, "lng", false);
            table.addColumn(RealmFieldType.INTEGER, "distance", false);
            table.addColumn(RealmFieldType.BOOLEAN, "searchVisible", false);
            table.addColumn(RealmFieldType.BOOLEAN, "mapVisible", false);
            table.addColumn(RealmFieldType.STRING, "slogan", true);
            table.addColumn(RealmFieldType.STRING, "pushToken", true);
            table.addColumn(RealmFieldType.INTEGER, "created", false);
            table.addColumn(RealmFieldType.BOOLEAN, "deleted", false);
            table.addColumn(RealmFieldType.STRING, "chatId", true);
            // The photos column links to the photo table, so that table must exist before
            // addColumnLink can be given it as the target.
            if (!transaction.hasTable("class_PhotoRealm")) {
                PhotoRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "photos", transaction.getTable("class_PhotoRealm"));
            table.addColumn(RealmFieldType.STRING, "myRelation", true);
            table.addColumn(RealmFieldType.STRING, "userRelation", true);
            table.addColumn(RealmFieldType.BOOLEAN, "likeViewed", false);
            // userId gets both a search index and the primary key role. validateTable rejects a
            // table that lacks either one.
            table.addSearchIndex(table.getColumnIndex("userId"));
            table.setPrimaryKey("userId");
            return table;
        }
        return transaction.getTable("class_UserRealm");
    }

    /**
     * Checks an existing table against this model and throws RealmMigrationNeededException,
     * carrying the file path, at the first mismatch. The checks run in order: table present,
     * exactly 17 columns, then for each field its presence, type and nullability. On success it
     * returns the column info used to build proxies.
     */
    public static UserRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_UserRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The UserRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_UserRealm");
        final long columnCount = table.getColumnCount();
        // The count is checked before any names, so a table with all 17 expected columns plus one
        // extra fails here with "expected 17 but was 18".
        if (columnCount != 17) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 17 but was " + columnCount);
        }
        // Collects each column's name and type once, so the per-field checks below can look them
        // up by name.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks read column indices
        // from it.
        final UserRealmColumnInfo columnInfo = new UserRealmColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("userId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userId' in existing Realm file.");
        }
        // Mirrors initTable for userId: it must be non-nullable, it must be the primary key
        // column, and it must have a search index.
        if (table.isColumnNullable(columnInfo.userIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'userId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'userId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey returns a column index, and that index must be the one holding userId.
        if (table.getPrimaryKey() != table.getColumnIndex("userId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'userId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("userId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'userId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("gender")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'gender' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("gender") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'gender' in existing Realm file.");
        }
        // The nullable string fields require the opposite of userId: a non-nullable column fails
        // because the setters write null into it.
        if (!table.isColumnNullable(columnInfo.genderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'gender' is required. Either set @Required to field 'gender' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("target")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'target' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("target") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'target' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.targetIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'target' is required. Either set @Required to field 'target' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("lat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lat") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'lat' in existing Realm file.");
        }
        // Primitive fields must be non-nullable, since their getters return float, int, long or
        // boolean and cannot represent null.
        if (table.isColumnNullable(columnInfo.latIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lat' does support null values in the existing Realm file. Use corresponding boxed type for field 'lat' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lng")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lng' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lng") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'lng' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lngIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lng' does support null values in the existing Realm file. Use corresponding boxed type for field 'lng' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("distance")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'distance' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("distance") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'distance' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.distanceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'distance' does support null values in the existing Realm file. Use corresponding boxed type for field 'distance' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("searchVisible")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'searchVisible' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("searchVisible") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'searchVisible' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.searchVisibleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'searchVisible' does support null values in the existing Realm file. Use corresponding boxed type for field 'searchVisible' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("mapVisible")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mapVisible' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mapVisible") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'mapVisible' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.mapVisibleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mapVisible' does support null values in the existing Realm file. Use corresponding boxed type for field 'mapVisible' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("slogan")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'slogan' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("slogan") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'slogan' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.sloganIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'slogan' is required. Either set @Required to field 'slogan' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("pushToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pushToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pushToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'pushToken' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.pushTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pushToken' is required. Either set @Required to field 'pushToken' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("created")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("created") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'created' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.createdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'created' does support null values in the existing Realm file. Use corresponding boxed type for field 'created' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("deleted")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deleted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("deleted") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'deleted' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.deletedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'deleted' does support null values in the existing Realm file. Use corresponding boxed type for field 'deleted' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("chatId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'chatId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("chatId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'chatId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.chatIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'chatId' is required. Either set @Required to field 'chatId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // For the link field the checks are that the column is a LIST, that the photo table
        // exists, and that the link's target table has the same schema as that photo table.
        if (!columnTypes.containsKey("photos")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photos'");
        }
        if (columnTypes.get("photos") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'PhotoRealm' for field 'photos'");
        }
        if (!transaction.hasTable("class_PhotoRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_PhotoRealm' for field 'photos'");
        }
        Table photoTable = transaction.getTable("class_PhotoRealm");
        // The link target is compared by schema through hasSameSchema, not by table name.
        if (!table.getLinkTarget(columnInfo.photosIndex).hasSameSchema(photoTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'photos': '" + table.getLinkTarget(columnInfo.photosIndex).getName() + "' expected - was '" + photoTable.getName() + "'");
        }
        if (!columnTypes.containsKey("myRelation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'myRelation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("myRelation") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'myRelation' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.myRelationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'myRelation' is required. Either set @Required to field 'myRelation' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("userRelation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userRelation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userRelation") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userRelation' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.userRelationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'userRelation' is required. Either set @Required to field 'userRelation' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("likeViewed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'likeViewed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("likeViewed") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'likeViewed' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.likeViewedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'likeViewed' does support null values in the existing Realm file. Use corresponding boxed type for field 'likeViewed' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Reached only if every check passed, so each index in the returned info names a column of
        // the expected type and nullability.
        return columnInfo;
    }

    /**
     * The same table name that initTable and validateTable use for this model.
     */
    public static String getTableName() {
        return "class_UserRealm";
    }

    /**
     * Returns a managed UserRealm for the given object. An object already belonging to a Realm at
     * the same path is returned as it is. With update set, the row holding the same userId is
     * overwritten if one exists. In every other case a new row is created through copy.
     */
    public static io.ellefen.kit.localbase.model.UserRealm copyOrUpdate(Realm realm, io.ellefen.kit.localbase.model.UserRealm object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Only the file path is compared, so an object managed by another instance of the same
        // file is returned without copying.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        io.ellefen.kit.localbase.model.UserRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(io.ellefen.kit.localbase.model.UserRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Checked before the lookup because findFirstString is given this key value directly.
            if (object.getUserId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // findFirstString returns -1 when no row has this userId. That case falls back to
            // copy.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUserId());
            if (rowIndex != -1L) {
                // The proxy is built by hand here: column info from the schema first, then realm
                // and row, which its accessors need before update writes through them.
                realmObject = new UserRealmRealmProxy(realm.schema.getColumnInfo(io.ellefen.kit.localbase.model.UserRealm.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Registered before update runs, so later lookups in the same operation find this
                // proxy instead of making another one.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // The original update flag is still passed to copy below, so photos inside a newly
                // created user can update existing photo rows.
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
     * Creates a new row keyed by the source's userId, then copies each field through the proxy
     * setters. The photo links are rebuilt using the shared cache. setUserId rewrites the key
     * value the row was just created with.
     */
    public static io.ellefen.kit.localbase.model.UserRealm copy(Realm realm, io.ellefen.kit.localbase.model.UserRealm newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        io.ellefen.kit.localbase.model.UserRealm realmObject = realm.createObject(io.ellefen.kit.localbase.model.UserRealm.class, newObject.getUserId());
        // Cached right after creation, before the photo loop, so any lookup of this source object
        // later in the same operation finds the new row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setUserId(newObject.getUserId());
        realmObject.setGender(newObject.getGender());
        realmObject.setTarget(newObject.getTarget());
        realmObject.setLat(newObject.getLat());
        realmObject.setLng(newObject.getLng());
        realmObject.setDistance(newObject.getDistance());
        realmObject.setSearchVisible(newObject.getSearchVisible());
        realmObject.setMapVisible(newObject.getMapVisible());
        realmObject.setSlogan(newObject.getSlogan());
        realmObject.setPushToken(newObject.getPushToken());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setChatId(newObject.getChatId());
        RealmList<io.ellefen.kit.localbase.model.PhotoRealm> photosList = newObject.getPhotos();
        // A null source list leaves the new row's photo list empty.
        if (photosList != null) {
            RealmList<io.ellefen.kit.localbase.model.PhotoRealm> photosRealmList = realmObject.getPhotos();
            for (int i = 0; i < photosList.size(); i++) {
                io.ellefen.kit.localbase.model.PhotoRealm photosItem = photosList.get(i);
                // The cache is keyed by the source object. If an earlier copyOrUpdate in this
                // operation already cached a photo, for example because it appears twice in the
                // list, its managed copy is linked again instead of being copied a second time.
                io.ellefen.kit.localbase.model.PhotoRealm cachephotos = (io.ellefen.kit.localbase.model.PhotoRealm) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(PhotoRealmRealmProxy.copyOrUpdate(realm, photosList.get(i), update, cache));
                }
            }
        }
        realmObject.setMyRelation(newObject.getMyRelation());
        realmObject.setUserRelation(newObject.getUserRelation());
        realmObject.setLikeViewed(newObject.isLikeViewed());
        return realmObject;
    }

    /**
     * Overwrites every field of an existing row except userId, which stays as the key that found
     * the row. The photo list is replaced by the source's list, and nested photos always go
     * through copyOrUpdate with update set to true.
     */
    static io.ellefen.kit.localbase.model.UserRealm update(Realm realm, io.ellefen.kit.localbase.model.UserRealm realmObject, io.ellefen.kit.localbase.model.UserRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setGender(newObject.getGender());
        realmObject.setTarget(newObject.getTarget());
        realmObject.setLat(newObject.getLat());
        realmObject.setLng(newObject.getLng());
        realmObject.setDistance(newObject.getDistance());
        realmObject.setSearchVisible(newObject.getSearchVisible());
        realmObject.setMapVisible(newObject.getMapVisible());
        realmObject.setSlogan(newObject.getSlogan());
        realmObject.setPushToken(newObject.getPushToken());
        realmObject.setCreated(newObject.getCreated());
        realmObject.setDeleted(newObject.isDeleted());
        realmObject.setChatId(newObject.getChatId());
        RealmList<io.ellefen.kit.localbase.model.PhotoRealm> photosList = newObject.getPhotos();
        RealmList<io.ellefen.kit.localbase.model.PhotoRealm> photosRealmList = realmObject.getPhotos();
        // Cleared before the null check, so a null source list leaves the stored list empty. A
        // non-null list ends up matching the source item for item.
        photosRealmList.clear();
        if (photosList != null) {
            for (int i = 0; i < photosList.size(); i++) {
                io.ellefen.kit.localbase.model.PhotoRealm photosItem = photosList.get(i);
                io.ellefen.kit.localbase.model.PhotoRealm cachephotos = (io.ellefen.kit.localbase.model.PhotoRealm) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(PhotoRealmRealmProxy.copyOrUpdate(realm, photosList.get(i), true, cache));
                }
            }
        }
        realmObject.setMyRelation(newObject.getMyRelation());
        realmObject.setUserRelation(newObject.getUserRelation());
        realmObject.setLikeViewed(newObject.isLikeViewed());
        return realmObject;
    }

    /**
     * An invalid object yields the fixed text without reading the row. Otherwise the output looks
     * like "UserRealm = [{userId:u1},{gender:null},...]". Null strings print as "null", and photos
     * appear only as a count such as "RealmList<PhotoRealm>[3]", so no linked row is read.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("UserRealm = [");
        stringBuilder.append("{userId:");
        stringBuilder.append(getUserId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gender:");
        // The getter is called twice, once for the null test and once for the value, and each call
        // reads the row again.
        stringBuilder.append(getGender() != null ? getGender() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{target:");
        stringBuilder.append(getTarget() != null ? getTarget() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lat:");
        stringBuilder.append(getLat());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lng:");
        stringBuilder.append(getLng());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{distance:");
        stringBuilder.append(getDistance());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchVisible:");
        stringBuilder.append(getSearchVisible());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mapVisible:");
        stringBuilder.append(getMapVisible());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{slogan:");
        stringBuilder.append(getSlogan() != null ? getSlogan() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pushToken:");
        stringBuilder.append(getPushToken() != null ? getPushToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{created:");
        stringBuilder.append(getCreated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleted:");
        stringBuilder.append(isDeleted());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatId:");
        stringBuilder.append(getChatId() != null ? getChatId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photos:");
        stringBuilder.append("RealmList<PhotoRealm>[").append(getPhotos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{myRelation:");
        stringBuilder.append(getMyRelation() != null ? getMyRelation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userRelation:");
        stringBuilder.append(getUserRelation() != null ? getUserRelation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{likeViewed:");
        stringBuilder.append(isLikeViewed());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the object's identity in storage: the Realm path, the table name and the row index,
     * combined from a start of 17 with multiplier 31. Field values are not used, so the hash of a
     * given row stays the same after its fields change.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long index into an int by XORing its high and low 32-bit halves. For index 5
        // this gives 5, and for 4294967297 (high half 1, low half 1) it gives 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they have the same class, the same Realm path, the same table
     * name and the same row index. Field values are never compared. Because of the exact class
     * check, a plain UserRealm is never equal to a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserRealmRealmProxy aUserRealm = (UserRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aUserRealm.realm.getPath();
        // Null-safe comparison: two null paths count as equal, and a null path against a non-null
        // one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aUserRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The last test is the row index, so two separate proxies fetched for the same row compare
        // equal.
        if (row.getIndex() != aUserRealm.row.getIndex()) return false;

        return true;
    }

}
