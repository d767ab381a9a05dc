/*
 * Stand-in for Realm's LinkView (io.realm:realm-android is not served for the JVM): the link list
 * in one cell of a row. Links to rows removed from their table drop out of it.
 */
package io.realm.internal;

import java.util.List;

public class LinkView {

    private final Row row;
    private final long columnIndex;

    LinkView(Row row, long columnIndex) {
        this.row = row;
        this.columnIndex = columnIndex;
    }

    @SuppressWarnings("unchecked")
    private List<Row> links() {
        List<Row> links = (List<Row>) row.get(columnIndex);
        links.removeIf(target -> !target.isAttached());
        return links;
    }

    public long size() {
        return links().size();
    }

    public Row getUncheckedRow(long index) {
        return links().get((int) index);
    }

    /**
     * Links the row at rowIndex of the target table.
     */
    public void add(long rowIndex) {
        row.table.group.checkWrite();
        links().add(row.table.getLinkTarget(columnIndex).getUncheckedRow(rowIndex));
    }

    public void clear() {
        row.table.group.checkWrite();
        links().clear();
    }
}
