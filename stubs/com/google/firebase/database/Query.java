// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served here): the
// ordering, range and limit calls the app and geofire-android make, read from the in-memory tree of
// FirebaseDatabase. Children are ordered by key (numeric keys first), by a child's value or by their
// own value (nulls, then false/true, numbers, strings, maps), ties by key; with no ordering, by
// priority, which no node has here, then key.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Query {

    private static final String KEY = "$key", VALUE = "$value";

    final FirebaseDatabase db;
    final String path;
    private String order;
    private Object[] start, end;
    private int limit;
    private boolean last;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public Query orderByKey() {
        return with(q -> q.order = KEY);
    }

    public Query orderByValue() {
        return with(q -> q.order = VALUE);
    }

    public Query orderByChild(String path) {
        return with(q -> q.order = path);
    }

    public Query startAt(String value) {
        return with(q -> q.start = new Object[]{value, null});
    }

    public Query startAt(double value) {
        return with(q -> q.start = new Object[]{value, null});
    }

    public Query endAt(String value) {
        return with(q -> q.end = new Object[]{value, null});
    }

    public Query equalTo(String value) {
        return equalTo(value, null);
    }

    public Query equalTo(String value, String key) {
        return with(q -> q.start = q.end = new Object[]{value, key});
    }

    public Query limitToLast(int limit) {
        return with(q -> {
            q.limit = limit;
            q.last = true;
        });
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.once(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    private Query with(Consumer<Query> change) {
        Query q = new Query(db, path);
        q.order = order;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.last = last;
        change.accept(q);
        return q;
    }

    // Listeners are removed from the query they were added to, or any query built the same way.
    String spec() {
        return path + " " + order + Arrays.toString(start) + Arrays.toString(end) + limit + last;
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    Object read() {
        return sort(FirebaseDatabase.get(db.root, path));
    }

    // The node's children in this query's order, range and limit; null when none is left.
    @SuppressWarnings("unchecked")
    Object sort(Object node) {
        if (!(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> compare(orderValue(a), a.getKey(), orderValue(b), b.getKey()));
        children.removeIf(c -> start != null && compare(orderValue(c), c.getKey(), start[0], (String) start[1]) < 0
                || end != null && compare(orderValue(c), c.getKey(), end[0], (String) end[1]) > 0);
        int size = children.size();
        if (limit > 0 && limit < size) children = last ? children.subList(size - limit, size) : children.subList(0, limit);
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> c : children) result.put(c.getKey(), c.getValue());
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return order == null ? null : KEY.equals(order) ? child.getKey()
                : VALUE.equals(order) ? child.getValue() : FirebaseDatabase.get(child.getValue(), order);
    }

    // A bound without a key takes in every child with the bound's value.
    private int compare(Object value, String key, Object otherValue, String otherKey) {
        int c = KEY.equals(order) ? compareKeys(key, (String) otherValue) : compareValues(value, otherValue);
        return c != 0 || otherKey == null ? c : compareKeys(key, otherKey);
    }

    private static int compareKeys(String a, String b) {
        Integer x = FirebaseDatabase.intKey(a), y = FirebaseDatabase.intKey(b);
        return x != null && y != null ? x.compareTo(y) : x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
