// Plain stand-in for Google Sign-In's GoogleSignInOptions: keeps the account asked for and whether the
// email is requested, the things the sign-in stand-in reads.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String accountName;
    private final boolean emailRequested;

    private GoogleSignInOptions(String accountName, boolean emailRequested) {
        this.accountName = accountName;
        this.emailRequested = emailRequested;
    }

    /** Account given to setAccountName, or null. */
    public String getAccountName() { return accountName; }

    /** True when requestEmail was called: only then does a sign-in result carry the email. */
    public boolean isEmailRequested() { return emailRequested; }

    public static final class Builder {
        private String accountName;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions base) {
            accountName = base.accountName;
            emailRequested = base.emailRequested;
        }

        /**
         * The server client id is ignored here. Google Sign-In would request an ID token for that
         * client, but in this stub a token appears only through the result Intent's extra.
         */
        public Builder requestIdToken(String serverClientId) { return this; }

        public Builder requestEmail() { emailRequested = true; return this; }

        public Builder setAccountName(String accountName) { this.accountName = accountName; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(accountName, emailRequested); }
    }
}
