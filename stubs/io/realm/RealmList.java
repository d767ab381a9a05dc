/*
 * Stand-in for Realm's RealmList (io.realm:realm-android is not served for the JVM). Made with
 * new it is a plain list; made by a proxy it reads and writes the link list of a row.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> unmanaged = new ArrayList<>();
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList() {
        this(null, null, null);
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        return view == null ? unmanaged.get(location) : realm.get(clazz, view.getUncheckedRow(location));
    }

    @Override
    public int size() {
        return view == null ? unmanaged.size() : (int) view.size();
    }

    /**
     * On a managed list the object must be managed by the same Realm.
     */
    @Override
    public boolean add(E object) {
        if (view == null) return unmanaged.add(object);
        view.add(object.row.getIndex());
        return true;
    }

    @Override
    public void clear() {
        if (view == null) unmanaged.clear();
        else view.clear();
    }
}
