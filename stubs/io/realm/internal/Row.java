/*
 * Stand-in for Realm's Row (io.realm:realm-android is not served for the JVM): the cells of one
 * row in a Table. A link-list cell holds the linked Row objects. Writes need a write transaction.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Row {

    final Table table;
    private Object[] cells;
    private Object[] saved;
    private boolean attached = true;

    Row(Table table, Object[] cells) {
        this.table = table;
        this.cells = cells;
    }

    /**
     * The raw cell: String, Long, Float, Double, Boolean, null, or for a link column the list of
     * linked rows.
     */
    public Object get(long columnIndex) {
        if (!attached) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        return cells[(int) columnIndex];
    }

    private void set(long columnIndex, Object value) {
        get(columnIndex);
        table.group.checkWrite();
        cells[(int) columnIndex] = value;
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, value);
    }

    public void setNull(long columnIndex) {
        set(columnIndex, null);
    }

    public long getLong(long columnIndex) {
        return (Long) get(columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) get(columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        set(columnIndex, value);
    }

    public float getFloat(long columnIndex) {
        return (Float) get(columnIndex);
    }

    public void setFloat(long columnIndex, float value) {
        set(columnIndex, value);
    }

    public double getDouble(long columnIndex) {
        return (Double) get(columnIndex);
    }

    public void setDouble(long columnIndex, double value) {
        set(columnIndex, value);
    }

    public LinkView getLinkList(long columnIndex) {
        get(columnIndex);
        return new LinkView(this, columnIndex);
    }

    /**
     * The current position in the table, -1 once removed.
     */
    public long getIndex() {
        return table.rows.indexOf(this);
    }

    public Table getTable() {
        return table;
    }

    public boolean isAttached() {
        return attached;
    }

    void detach() {
        attached = false;
    }

    void save() {
        saved = cells.clone();
        for (int i = 0; i < saved.length; i++)
            if (saved[i] instanceof List) saved[i] = new ArrayList<>((List<?>) saved[i]);
    }

    void restore() {
        cells = saved;
        attached = true;
    }
}
