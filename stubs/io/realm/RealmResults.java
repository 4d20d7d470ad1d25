// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The live, read-only result of a query. Each read runs the query again if the store changed since
 * the previous read (and on every read inside a write transaction), so a list held by an adapter
 * shows objects added and deleted later. Listeners are called after each commit of the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> filter;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private final Runnable notifier = this::notifyListeners;
    private List<E> rows;
    private long readVersion;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> filter) {
        this.realm = realm;
        this.clazz = clazz;
        this.filter = filter;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public void deleteFromRealm(int location) {
        realm.requireTransaction("delete objects");
        realm.store.removeAll(Collections.singletonList(rows().get(location)));
    }

    /**
     * Deletes the matching objects from the store.
     *
     * @return whether anything was deleted.
     * @throws IllegalStateException outside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        realm.requireTransaction("delete objects");
        return realm.store.removeAll(rows());
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // There is no looper check here; Realm throws IllegalStateException when a listener is
        // added on a thread without a looper.
        realm.store.addObserver(notifier);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.removeObserver(notifier);
        }
    }

    private synchronized List<E> rows() {
        long version = realm.store.version();
        if (rows == null || version != readVersion || realm.isInTransaction()) {
            rows = realm.store.select(clazz, filter);
            readVersion = version;
        }
        return rows;
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
