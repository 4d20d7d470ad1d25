// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored classes by name. Only migrations read or change it; the objects themselves do not
 * depend on it.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    @Nullable
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * @throws IllegalArgumentException if the class already exists.
     */
    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }
}
