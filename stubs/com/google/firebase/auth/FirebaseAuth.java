// Plain stand-in for Firebase Auth (no Firebase backend here). signInWithCredential returns an already
// completed Task: successful when the credential has an id token or access token, failed with an
// IllegalArgumentException otherwise. After a successful sign-in the registered AuthStateListeners are
// told, posted to the main looper; adding a listener does not call it.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * Firebase Auth calls a new listener once, right after it is registered; this stub waits for
     * the next successful sign-in.
     */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Tokens are not verified here: any non-null id or access token signs in. Firebase checks
        // them with its backend.
        if (credential == null || (credential.getIdToken() == null && credential.getAccessToken() == null)) {
            return Task.failed(new IllegalArgumentException("credential has no token"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                List<AuthStateListener> copy;
                synchronized (FirebaseAuth.this) { copy = new ArrayList<>(listeners); }
                for (AuthStateListener l : copy) l.onAuthStateChanged(FirebaseAuth.this);
            }
        });
        return Task.completed(new AuthResult(credential));
    }
}
