// Plain stand-in for Google Play services' GoogleAuthException (used by google-api-client-android).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public GoogleAuthException(String message) { super(message); }
}
