// Stand-in for the Firebase Realtime Database client: an in-process replacement, since the server
// can't be had here.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
