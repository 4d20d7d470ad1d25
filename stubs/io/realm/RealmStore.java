// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The data behind one RealmConfiguration: the stored objects of each class in insertion order, the
 * schema and its version, and the observers to run after each commit.
 */
final class RealmStore {
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private final RealmSchema schema = new RealmSchema();
    private long schemaVersion;
    /**
     * Bumped on every change, so live results know when to run their query again.
     */
    private long version;

    RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Runs the configuration's migration if the store is older than the configuration.
     */
    synchronized void upgrade(RealmConfiguration configuration) {
        long target = configuration.getSchemaVersion();
        if (target < schemaVersion) {
            throw new IllegalArgumentException("Schema version " + target + " is lower than the stored " + schemaVersion);
        }
        if (target > schemaVersion) {
            RealmMigration migration = configuration.getMigration();
            if (migration == null) {
                throw new IllegalStateException("Schema version " + schemaVersion + " needs a migration to " + target);
            }
            migration.migrate(new DynamicRealm(schema), schemaVersion, target);
            schemaVersion = target;
        }
    }

    synchronized long schemaVersion() {
        return schemaVersion;
    }

    synchronized long version() {
        return version;
    }

    synchronized void changed() {
        version++;
    }

    synchronized void add(Class<?> type, Object object) {
        tables.computeIfAbsent(type, k -> new ArrayList<>()).add(object);
        version++;
    }

    /**
     * Removes these exact objects (by identity) and tells whether any was stored.
     */
    synchronized boolean removeAll(Collection<?> objects) {
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(objects);
        boolean removed = false;
        for (List<Object> table : tables.values()) {
            removed |= table.removeIf(doomed::contains);
        }
        version++;
        return removed;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> select(Class<E> type, Predicate<Object> filter) {
        List<E> rows = new ArrayList<>();
        for (Object object : tables.getOrDefault(type, Collections.emptyList())) {
            if (filter.test(object)) {
                rows.add((E) object);
            }
        }
        return rows;
    }

    synchronized Map<Class<?>, List<Object>> snapshot() {
        Map<Class<?>, List<Object>> copy = new HashMap<>();
        tables.forEach((type, table) -> copy.put(type, new ArrayList<>(table)));
        return copy;
    }

    synchronized void restore(Map<Class<?>, List<Object>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
        version++;
    }

    void addObserver(Runnable observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    /**
     * Called outside any lock, on the committing thread.
     */
    void notifyObservers() {
        // Observers run synchronously here, one after another, on whichever thread commits. Realm
        // instead delivers change listeners through the Looper of each thread that registered
        // them.
        for (Runnable observer : observers) {
            observer.run();
        }
    }
}
