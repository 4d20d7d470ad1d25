// Stand-in for the Firebase Realtime Database client: an in-process replacement, since the server
// can't be had here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An immutable copy of one node; children iterate in query order (key order below the top). */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map, String, Long, Double, Boolean or null. */
    public Object getValue() {
        // Children keyed 0, 1, 2 … still come back as a Map here, where the Firebase client may
        // give a List for such array-like data.
        return value;
    }

    /** The node mapped onto type (bean fields through Gson), or null if there is no node. */
    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.toType(value, type);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : FirebaseDatabase.split(new ArrayList<String>(), path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            childKey = part;
        }
        return new DataSnapshot(childKey, node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
