// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import java.util.List;

/**
 * A read-only, ordered view of stored objects.
 */
public interface OrderedRealmCollection<E> extends List<E> {
    /**
     * False once the Realm it was read from has been closed.
     */
    boolean isValid();

    /**
     * Deletes the object at this position from the store.
     *
     * @throws IllegalStateException outside a write transaction.
     */
    void deleteFromRealm(int location);
}
