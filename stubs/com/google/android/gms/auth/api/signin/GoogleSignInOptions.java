// Plain stand-in for Google Sign-In's GoogleSignInOptions: a value object recording what was asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, null);

    private final String serverClientId;
    private final boolean emailRequested;
    private final String accountName;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested, String accountName) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
        this.accountName = accountName;
    }

    /** Client id given to requestIdToken, or null. */
    public String getServerClientId() { return serverClientId; }

    public boolean isEmailRequested() { return emailRequested; }

    /** Account given to setAccountName, or null. */
    public String getAccountName() { return accountName; }

    public static final class Builder {
        private String serverClientId;
        private boolean emailRequested;
        private String accountName;

        public Builder(GoogleSignInOptions base) {
            serverClientId = base.serverClientId;
            emailRequested = base.emailRequested;
            accountName = base.accountName;
        }

        public Builder requestIdToken(String serverClientId) { this.serverClientId = serverClientId; return this; }

        public Builder requestEmail() { emailRequested = true; return this; }

        public Builder setAccountName(String accountName) { this.accountName = accountName; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(serverClientId, emailRequested, accountName); }
    }
}
