// Plain stand-in for Google Play services' GoogleAuthUtil, the token source of google-api-client-android's
// GoogleAccountCredential. No token service exists here:
// - getToken returns "token-" + accountName when AccountManager.get(context) holds a "com.google" account
//   of that name; otherwise (including a null name, which GoogleAccountCredential passes for an account
//   the device lacks) it throws UserRecoverableAuthException whose Intent has ACTION_CONSENT and the
//   account name in EXTRA_ACCOUNT_NAME and the scope in EXTRA_SCOPE.
// - clearToken does nothing (tokens are derived, nothing is cached).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    public static final String EXTRA_ACCOUNT_NAME = AccountManager.KEY_ACCOUNT_NAME;
    public static final String EXTRA_SCOPE = "com.google.android.gms.auth.extra.SCOPE";

    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName != null) {
            for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
                // The token here is built from the name; the real call asks Google Play services
                // for an OAuth token.
                if (accountName.equals(account.name)) return "token-" + accountName;
            }
        }
        Intent consent = new Intent(ACTION_CONSENT);
        consent.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        consent.putExtra(EXTRA_SCOPE, scope);
        throw new UserRecoverableAuthException("Account not on device: " + accountName, consent);
    }

    /**
     * Empty here; the real call removes the token from Google Play services' cache.
     */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
