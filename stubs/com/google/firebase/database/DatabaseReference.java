// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served
// here): writes into the in-memory tree of FirebaseDatabase. Writing null removes the node. The
// priority geofire-android passes is dropped: it only matters to orderByPriority, which nothing here
// calls, so every node reads as having none.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, this.path + "/" + path);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(this, value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(this, value, listener);
    }

    public Task<Void> setValue(Object value, Object priority) {
        return db.write(this, value, null);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        db.write(this, value, listener);
    }

    public Task<Void> removeValue() {
        return db.write(this, null, null);
    }

    public void removeValue(CompletionListener listener) {
        db.write(this, null, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
