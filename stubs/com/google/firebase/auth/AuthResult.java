// Plain stand-in for Firebase Auth's AuthResult: records the credential that was signed in with.
package com.google.firebase.auth;

public class AuthResult {
    private final AuthCredential credential;

    public AuthResult(AuthCredential credential) { this.credential = credential; }

    public AuthCredential getCredential() { return credential; }
}
