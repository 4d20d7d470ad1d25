// Plain stand-in for Google Sign-In's GoogleSignInAccount: a value object. The EXTRA_* names are the
// extras of the result Intent a sign-in screen returns; Auth.GoogleSignInApi.getSignInResultFromIntent
// reads them (photo URL as a String).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.extra.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.extra.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.extra.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.extra.PHOTO_URL";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.extra.ID_TOKEN";

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    /**
     * This constructor is public in this stub; the real GoogleSignInAccount has no public
     * constructor, and its accounts come only from the sign-in flow.
     */
    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return photoUrl; }

    public String getIdToken() { return idToken; }
}
