// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

/**
 * Base class of the stored model classes. Instances are plain objects; the store keeps references to them.
 */
public abstract class RealmObject {
}
