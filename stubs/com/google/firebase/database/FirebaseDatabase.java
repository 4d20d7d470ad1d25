// Stand-in for the Firebase Realtime Database client: an in-process replacement holding the
// JSON tree in memory, since the server can't be had here.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide database. The tree is null (empty) or nested Map<String,Object> whose leaves
 * are String, Long, Double or Boolean; empty maps never stay in it. getReference().setValue(null)
 * clears everything.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    static final Gson GSON = new Gson();

    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<String>(), path));
    }

    // ---- the tree ----

    synchronized Object read(List<String> path) {
        return at(root, path);
    }

    /** The node at path below node; null where the path leaves the maps. */
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** value must already be normalized; null removes the node and any parent left empty. */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    static void post(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    // ---- paths and values ----

    static List<String> split(List<String> into, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                into.add(checkKey(key));
            }
        }
        return into;
    }

    /**
     * Only these five characters are refused. Firebase also refuses the ASCII control characters
     * 0–31 and 127 in keys.
     */
    static String checkKey(String key) {
        for (char c : ".#$[]".toCharArray()) {
            if (key.indexOf(c) >= 0) {
                throw new DatabaseException("Invalid key: " + key + " (may not contain . # $ [ ])");
            }
        }
        return key;
    }

    /** Turns any value the app may write (bean, Map, List, primitive) into the tree form. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (n instanceof Double || n instanceof Float || n instanceof BigDecimal) {
                double d = n.doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof JsonElement) {
            return fromJson((JsonElement) value);
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are written as their String.valueOf text, while the Firebase
                // client refuses maps whose keys are not Strings.
                putChild(map, String.valueOf(e.getKey()), normalize(e.getValue()));
            }
        } else if (value instanceof Collection || value instanceof Object[]) {
            int i = 0;
            for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                putChild(map, String.valueOf(i++), normalize(item));
            }
        } else {
            // Gson turns a bean into JSON from its fields, private ones included, and leaves out
            // transient and static fields. The Firebase client instead reads public fields and
            // getters and honours @Exclude, so the same bean can be stored with different
            // children.
            return normalize(GSON.toJsonTree(value));
        }
        return map.isEmpty() ? null : map;
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            return p.isBoolean() ? p.getAsBoolean() : p.isString() ? p.getAsString() : normalize(p.getAsNumber());
        }
        Map<String, Object> map = new HashMap<>();
        if (json.isJsonArray()) {
            int i = 0;
            for (JsonElement item : json.getAsJsonArray()) {
                putChild(map, String.valueOf(i++), fromJson(item));
            }
        } else {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                putChild(map, e.getKey(), fromJson(e.getValue()));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(checkKey(key), value);
        }
    }

    static JsonElement toJson(Object value) {
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /** Maps a tree value onto type: null stays null, matching types are returned as they are. */
    static <T> T toType(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            // Gson is more lenient than the Firebase client here. For example, a stored Long read
            // as String.class comes back as its text, where Firebase throws a DatabaseException.
            return GSON.fromJson(toJson(value), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName(), e);
        }
    }

    /** Deep copy whose maps iterate their children by key order. */
    static Object copySorted(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<String> keys = new ArrayList<>();
        for (Object key : ((Map<?, ?>) value).keySet()) {
            keys.add((String) key);
        }
        keys.sort(FirebaseDatabase::compareKeys);
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String key : keys) {
            copy.put(key, copySorted(((Map<?, ?>) value).get(key)));
        }
        return copy;
    }

    /** Keys that are 32-bit integers come first, numerically, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }

    /** null, then false, true, then numbers, strings, and last maps (all equal). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }
}
