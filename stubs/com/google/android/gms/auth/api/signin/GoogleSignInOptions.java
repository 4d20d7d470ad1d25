// Plain stand-in for Google Sign-In's GoogleSignInOptions: keeps the account asked for, the one thing
// the sign-in stand-in reads.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String accountName;

    private GoogleSignInOptions(String accountName) {
        this.accountName = accountName;
    }

    /** Account given to setAccountName, or null. */
    public String getAccountName() { return accountName; }

    public static final class Builder {
        private String accountName;

        public Builder(GoogleSignInOptions base) {
            accountName = base.accountName;
        }

        public Builder requestIdToken(String serverClientId) { return this; }

        public Builder requestEmail() { return this; }

        public Builder setAccountName(String accountName) { this.accountName = accountName; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(accountName); }
    }
}
