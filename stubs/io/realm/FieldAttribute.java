// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

/**
 * Extra properties of a schema field. The in-memory schema only records them.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
