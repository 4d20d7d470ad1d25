// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

/**
 * Called on the committing thread after each commitTransaction of the store it listens to.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
