// Plain stand-in for Google Play services' Auth entry point (Google Sign-In). No sign-in screen and no
// cached sign-in exist here:
// - silentSignIn is done at once with an unsuccessful result (null account);
// - getSignInIntent returns an Intent with ACTION_SIGN_IN, carrying EXTRA_ACCOUNT_NAME when the options
//   set an account name and EXTRA_REQUEST_EMAIL when they request the email (nothing handles that
//   action unless a test does);
// - getSignInResultFromIntent builds the account from the GoogleSignInAccount.EXTRA_* extras; with no
//   EXTRA_ID and no EXTRA_EMAIL (or a null Intent) the result has no account and is unsuccessful.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the sign-in request Intent: the account name the options asked for. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.extra.ACCOUNT_NAME";
    /** Extra of the sign-in request Intent: true when the options request the email. */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.extra.REQUEST_EMAIL";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null));
        }

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            GoogleSignInOptions options = client == null ? null : client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options != null && options.getAccountName() != null) {
                intent.putExtra(EXTRA_ACCOUNT_NAME, options.getAccountName());
            }
            if (options != null && options.isEmailRequested()) intent.putExtra(EXTRA_REQUEST_EMAIL, true);
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return new GoogleSignInResult(null);
            String id = data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
            String email = data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
            if (id == null && email == null) return new GoogleSignInResult(null);
            String photo = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
            return new GoogleSignInResult(new GoogleSignInAccount(id, email,
                    data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                    photo == null ? null : Uri.parse(photo),
                    data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN)));
        }
    };

    private Auth() {}
}
