// Plain stand-in for Google Play services' UserRecoverableAuthException: carries the Intent of the
// screen where the user could fix the problem (e.g. grant consent).
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * getIntent returns a fresh copy on each call, so changing the returned Intent does not change the
 * one the exception holds.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private static final long serialVersionUID = 1L;
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() { return intent == null ? null : new Intent(intent); }
}
