// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

/**
 * What a RealmMigration sees of a store: only its schema.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
