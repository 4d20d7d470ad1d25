// Plain stand-in for Google Sign-In's GoogleSignInApi entry points (implemented in Auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public interface GoogleSignInApi {
    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
