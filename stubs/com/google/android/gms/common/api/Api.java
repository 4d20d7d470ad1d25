// Plain stand-in for Google Play services' Api handle (no Play services here): just a named token
// that GoogleApiClient.Builder.addApi keys its options by.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
