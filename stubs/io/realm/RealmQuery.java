/*
 * Stand-in for Realm's RealmQuery (io.realm:realm-android is not served for the JVM): the
 * conditions are tested on each row of the model's table, in table order.
 */
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A field name with no column makes add throw a NullPointerException when it unboxes the missing
 * index, unlike Realm, which rejects an unknown field with an IllegalArgumentException.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final Map<String, Long> columns;
    private Predicate<Row> condition = row -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        table = realm.getTable(clazz);
        columns = realm.schema.getColumnInfo(clazz).getIndicesMap();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        long column = columns.get(fieldName);
        condition = condition.and(row -> test.test(row.get(column)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    /**
     * Substring match, case-sensitive; a null value never matches.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        RealmResults<E> results = findAll();
        results.sort(fieldName, sortOrder);
        return results;
    }

    /**
     * Null when no row matches.
     */
    public E findFirst() {
        List<Row> rows = rows(null, null);
        return rows.isEmpty() ? null : get(rows.get(0));
    }

    public long count() {
        return rows(null, null).size();
    }

    E get(Row row) {
        return realm.get(clazz, row);
    }

    /**
     * The matching rows, sorted by fieldName when it is given (stable, so ties keep table order).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<Row> rows(String fieldName, Sort sortOrder) {
        List<Row> rows = new ArrayList<>();
        for (long i = 0; i < table.size(); i++)
            if (condition.test(table.getUncheckedRow(i))) rows.add(table.getUncheckedRow(i));
        if (fieldName != null) {
            long column = columns.get(fieldName);
            Comparator<Row> order = (a, b) -> ((Comparable) a.get(column)).compareTo(b.get(column));
            rows.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        }
        return rows;
    }
}
