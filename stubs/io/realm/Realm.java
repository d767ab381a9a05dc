/*
 * Stand-in for Realm (io.realm:realm-android), which is not served for the JVM: an in-memory
 * database. Each configuration path has one store, shared by all callers and threads for the life
 * of the process. A model class X is handled by its proxy io.realm.XRealmProxy: on first use its
 * tables are built with initTable and checked with validateTable, copyToRealmOrUpdate runs its
 * copyOrUpdate, and a managed object is a proxy instance whose realm and row fields are set.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static final Map<String, Realm> realms = new HashMap<>();

    private final ImplicitTransaction group;
    final Schema schema = new Schema();

    private Realm(String name) {
        group = new ImplicitTransaction(name);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return realms.computeIfAbsent(configuration.name, Realm::new);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        group.beginWrite();
    }

    public void commitTransaction() {
        group.commit();
    }

    /**
     * Puts back every row, value and link list as they were at beginTransaction; rows created
     * since then become invalid.
     */
    public void cancelTransaction() {
        group.rollback();
    }

    public boolean isInTransaction() {
        return group.isWriting();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) proxy(clazz, "copyOrUpdate", this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return get(clazz, getTable(clazz).addEmptyRowWithPrimaryKey(primaryKeyValue));
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        schema.getColumnInfo(clazz);
        return group.getTable("class_" + clazz.getSimpleName());
    }

    public String getPath() {
        return group.getPath();
    }

    /**
     * Stores are never closed and not tied to a thread, so there is nothing to check.
     */
    public void checkIfValid() {
    }

    /**
     * A new managed object of clazz over row.
     */
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        E object = clazz.cast(proxy(clazz, null, schema.getColumnInfo(clazz)));
        object.realm = this;
        object.row = row;
        return object;
    }

    /**
     * Calls the static method of the proxy of clazz, or its constructor when method is null.
     */
    private Object proxy(Class<?> clazz, String method, Object... args) {
        try {
            Class<?> proxy = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
            if (method == null) return proxy.getDeclaredConstructor(ColumnInfo.class).newInstance(args);
            for (Method m : proxy.getMethods())
                if (m.getName().equals(method)) return m.invoke(null, args);
            throw new NoSuchMethodException(method);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Column indexes per model class, from the proxy's validateTable after its initTable.
     */
    final class Schema {
        private final Map<Class<?>, ColumnInfo> infos = new HashMap<>();

        ColumnInfo getColumnInfo(Class<?> clazz) {
            ColumnInfo info = infos.get(clazz);
            if (info == null) {
                proxy(clazz, "initTable", group);
                infos.put(clazz, info = (ColumnInfo) proxy(clazz, "validateTable", group));
            }
            return info;
        }
    }
}
