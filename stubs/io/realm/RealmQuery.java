// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A conjunction of equalTo conditions over one stored class. A field is read through
 * realmGet$<field>(), else its getter (get<Field>() / is<Field>() / the Kotlin isX()), else the
 * declared field itself.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Long value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Integer value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, @Nullable Boolean value) {
        return addEqualTo(fieldName, value);
    }

    /**
     * Live results: they run this query again whenever the store has changed since the last read.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, matcher());
    }

    @Nullable
    public E findFirst() {
        List<E> rows = realm.store.select(clazz, matcher());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Predicate<Object> matcher() {
        List<Predicate<Object>> all = new ArrayList<>(conditions);
        return object -> all.stream().allMatch(condition -> condition.test(object));
    }

    private RealmQuery<E> addEqualTo(String fieldName, @Nullable Object value) {
        Function<Object, Object> getter = getter(clazz, fieldName);
        conditions.add(object -> same(getter.apply(object), value));
        return this;
    }

    private static boolean same(@Nullable Object a, @Nullable Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        // A value of another type than the field simply fails to match here; Realm throws
        // IllegalArgumentException for such a type mismatch.
        return Objects.equals(a, b);
    }

    /**
     * @throws IllegalArgumentException if the class has no such field.
     */
    private static Function<Object, Object> getter(Class<?> clazz, String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name must not be empty");
        }
        String capitalized = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        List<String> names = new ArrayList<>();
        names.add("realmGet$" + fieldName);
        names.add("get" + capitalized);
        names.add("is" + capitalized);
        if (fieldName.startsWith("is")) {
            names.add(fieldName);
        }
        for (String name : names) {
            try {
                Method method = clazz.getMethod(name);
                if (method.getReturnType() != void.class) {
                    return object -> read(() -> method.invoke(object));
                }
            } catch (NoSuchMethodException ignored) {
                // try the next name
            }
        }
        // Any declared field can be read here, including ignored or transient ones, whereas Realm
        // rejects names that are not in the schema.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return object -> read(() -> field.get(object));
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + clazz.getSimpleName());
    }

    private interface Read {
        Object get() throws ReflectiveOperationException;
    }

    private static Object read(Read read) {
        try {
            return read.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a field", e);
        }
    }
}
