// Stand-in for the Firebase Realtime Database client: an in-process replacement, since the server
// can't be had here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An immutable read of one node, optionally ordered by a child and limited. */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final int limit;
    private final boolean fromEnd;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, int limit, boolean fromEnd) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limit = limit;
        this.fromEnd = fromEnd;
    }

    public Query orderByChild(String path) {
        // Replaces any earlier ordering here; Firebase throws when a query already has an orderBy.
        return new Query(database, this.path, path, limit, fromEnd);
    }

    public Query limitToFirst(int limit) {
        return limited(limit, false);
    }

    public Query limitToLast(int limit) {
        return limited(limit, true);
    }

    private Query limited(int limit, boolean fromEnd) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        // A second limit replaces the first here, while Firebase throws when a limit is already
        // set.
        return new Query(database, path, orderByChild, limit, fromEnd);
    }

    /** Answers later on the main looper with the node as it is then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                // Only onDataChange is ever called here; Firebase calls onCancelled when the read
                // is denied.
                listener.onDataChange(snapshot());
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    DataSnapshot snapshot() {
        Object value;
        synchronized (database) {
            value = FirebaseDatabase.copySorted(database.read(path));
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> children = (Map<String, Object>) value;
            List<String> keys = new ArrayList<>(children.keySet());
            if (orderByChild != null) {
                final List<String> childPath = FirebaseDatabase.split(new ArrayList<String>(), orderByChild);
                keys.sort((a, b) -> {
                    int c = FirebaseDatabase.compareValues(FirebaseDatabase.at(children.get(a), childPath), FirebaseDatabase.at(children.get(b), childPath));
                    return c != 0 ? c : FirebaseDatabase.compareKeys(a, b);
                });
            }
            if (limit > 0 && keys.size() > limit) {
                keys = fromEnd ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit);
            }
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (String key : keys) {
                ordered.put(key, children.get(key));
            }
            value = ordered;
        }
        return new DataSnapshot(key(), value);
    }
}
