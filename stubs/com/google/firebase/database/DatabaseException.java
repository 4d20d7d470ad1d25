// Stand-in for the Firebase Realtime Database client: an in-process replacement, since the server
// can't be had here.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
