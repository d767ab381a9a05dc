// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
// here): one node of the tree as it was when read, its children in the reading query's order.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, child.sort(FirebaseDatabase.get(node, path)));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) for (Object key : ((Map<?, ?>) node).keySet()) children.add(child((String) key));
        return children;
    }

    // HashMap for a node with children (ArrayList when its keys are mostly 0..n), else String, Long,
    // Double or Boolean; null when there is nothing.
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    public <T> T getValue(Class<T> type) {
        Gson gson = new Gson();
        return node == null ? null : gson.fromJson(gson.toJsonTree(getValue()), type);
    }

    // Callers here ask only for Map<String, Object>, which getValue() already is.
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) getValue();
    }
}
