// Plain stand-in for Google Play services' GooglePlayServicesAvailabilityException (referenced by
// google-api-client-android; the stand-in GoogleAuthUtil never throws it).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private static final long serialVersionUID = 1L;
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return connectionStatusCode; }
}
