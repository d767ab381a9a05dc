/*
 * Stand-in for Realm's Table (io.realm:realm-android is not served for the JVM): columns and rows
 * of one model class, in memory. A row's index is its current position, so it shifts when an
 * earlier row is removed; Row objects themselves stay the same.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class Table {

    final ImplicitTransaction group;
    private final String name;
    private final List<Column> columns = new ArrayList<>();
    List<Row> rows = new ArrayList<>();
    private List<Row> savedRows = new ArrayList<>();
    private long primaryKey = -1;

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        final Table target;
        boolean indexed;

        Column(String name, RealmFieldType type, boolean nullable, Table target) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.target = target;
        }
    }

    Table(ImplicitTransaction group, String name) {
        this.group = group;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columns.add(new Column(name, type, isNullable, null));
        return columns.size() - 1;
    }

    public long addColumnLink(RealmFieldType type, String name, Table table) {
        columns.add(new Column(name, type, false, table));
        return columns.size() - 1;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columns.get((int) columnIndex).type;
    }

    /**
     * -1 when there is no such column.
     */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).name.equals(columnName)) return i;
        return -1;
    }

    public boolean isColumnNullable(long columnIndex) {
        return columns.get((int) columnIndex).nullable;
    }

    public Table getLinkTarget(long columnIndex) {
        return columns.get((int) columnIndex).target;
    }

    public void addSearchIndex(long columnIndex) {
        columns.get((int) columnIndex).indexed = true;
    }

    public boolean hasSearchIndex(long columnIndex) {
        return columns.get((int) columnIndex).indexed;
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    /**
     * -1 when none is set.
     */
    public long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Same column names, types and nullability, in the same order.
     */
    public boolean hasSameSchema(Table table) {
        return schema().equals(table.schema());
    }

    private List<String> schema() {
        List<String> schema = new ArrayList<>();
        for (Column column : columns) schema.add(column.name + " " + column.type + " " + column.nullable);
        return schema;
    }

    public long size() {
        return rows.size();
    }

    public Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    /**
     * Index of the first row holding value in the column, or -1.
     */
    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++)
            if (value.equals(rows.get(i).get(columnIndex))) return i;
        return -1;
    }

    /**
     * Appends a row of empty values (null where nullable, an empty link list for a link column)
     * with value in the primary key column.
     */
    public Row addEmptyRowWithPrimaryKey(Object value) {
        group.checkWrite();
        Object[] cells = new Object[columns.size()];
        for (int i = 0; i < cells.length; i++) {
            Column column = columns.get(i);
            cells[i] = column.type == RealmFieldType.LIST ? new ArrayList<Row>() : column.nullable ? null : column.type.empty;
        }
        cells[(int) primaryKey] = value;
        Row row = new Row(this, cells);
        rows.add(row);
        return row;
    }

    public void remove(long index) {
        group.checkWrite();
        rows.remove((int) index).detach();
    }

    void save() {
        savedRows = new ArrayList<>(rows);
        for (Row row : rows) row.save();
    }

    void restore() {
        for (Row row : rows) row.detach();
        rows = savedRows;
        for (Row row : rows) row.restore();
    }
}
