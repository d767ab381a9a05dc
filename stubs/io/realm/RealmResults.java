/*
 * Stand-in for Realm's RealmResults (io.realm:realm-android is not served for the JVM). The
 * results are live: every size and get runs the query again over the current rows.
 */
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private String fieldName;
    private Sort sortOrder;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.get(query.rows(fieldName, sortOrder).get(location));
    }

    @Override
    public int size() {
        return query.rows(fieldName, sortOrder).size();
    }

    public void sort(String fieldName, Sort sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }
}
