// Plain stand-in for Google Sign-In's GoogleSignInResult: successful exactly when it holds an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) { this.account = account; }

    public GoogleSignInAccount getSignInAccount() { return account; }

    public boolean isSuccess() { return account != null; }
}
