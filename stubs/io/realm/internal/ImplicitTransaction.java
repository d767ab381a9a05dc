/*
 * Stand-in for Realm's ImplicitTransaction (io.realm:realm-android is not served for the JVM): the
 * in-memory store of one Realm, its tables by name and its write transaction. Beginning a write
 * takes a snapshot of every table, which a rollback puts back.
 */
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new HashMap<>();
    private boolean writing;

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Creates the table, without columns, when it is missing.
     */
    public Table getTable(String name) {
        return tables.computeIfAbsent(name, n -> new Table(this, n));
    }

    public boolean isWriting() {
        return writing;
    }

    public void beginWrite() {
        for (Table table : tables.values()) table.save();
        writing = true;
    }

    public void commit() {
        writing = false;
    }

    /**
     * Does nothing outside a write transaction.
     */
    public void rollback() {
        if (writing) for (Table table : tables.values()) table.restore();
        writing = false;
    }

    void checkWrite() {
        if (!writing) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }
}
