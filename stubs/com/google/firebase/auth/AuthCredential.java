// Plain stand-in for Firebase Auth's AuthCredential: a provider id plus the tokens it was made from.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String idToken;
    private final String accessToken;

    public AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() { return provider; }

    public String getIdToken() { return idToken; }

    public String getAccessToken() { return accessToken; }
}
