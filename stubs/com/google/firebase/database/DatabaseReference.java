// Stand-in for the Firebase Realtime Database client: an in-process replacement, since the server
// can't be had here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/** A location in the tree; writes apply at once, callbacks come later on the main looper. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0, false);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.split(new ArrayList<>(this.path), path));
    }

    public String getKey() {
        return key();
    }

    /** Beans (by their fields, through Gson), Maps, Lists and primitives; null removes the node. */
    public void setValue(Object value) {
        // This returns nothing, where Firebase returns a Task that completes once the server has
        // the write.
        database.write(path, FirebaseDatabase.normalize(value));
    }

    /** Runs doTransaction once, now, on the current data; onComplete follows on the main looper. */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        final DataSnapshot snapshot;
        synchronized (database) {
            MutableData data = new MutableData(FirebaseDatabase.copySorted(database.read(path)));
            try {
                // Firebase may call doTransaction again when the server's data differ from the
                // local data; this stub always calls it exactly once.
                Transaction.Result result = handler.doTransaction(data);
                if (result != null && result.isSuccess()) {
                    database.write(path, FirebaseDatabase.normalize(result.data.getValue()));
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
            snapshot = new DataSnapshot(key(), FirebaseDatabase.copySorted(database.read(path)));
        }
        final DatabaseError finalError = error;
        final boolean finalCommitted = committed;
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(finalError, finalCommitted, snapshot);
            }
        });
    }
}
