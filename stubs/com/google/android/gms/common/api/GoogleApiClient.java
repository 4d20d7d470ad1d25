// Plain stand-in for Google Play services' GoogleApiClient. There is no service to reach, so a built
// client counts as connected until disconnect(); it remembers the options given to addApi. As with
// the real client, an activity auto-manages one client at a time: building a second one for it throws
// IllegalStateException until stopAutoManage releases the first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final Map<FragmentActivity, GoogleApiClient> autoManaged = new WeakHashMap<>();

    private final Map<Api<?>, Object> options;
    private boolean connected = true;

    private GoogleApiClient(Builder b) {
        options = new HashMap<>(b.options);
        if (b.autoManageActivity != null) {
            if (autoManaged.containsKey(b.autoManageActivity)) {
                throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
            }
            autoManaged.put(b.autoManageActivity, this);
        }
    }

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManaged.get(activity) == this) autoManaged.remove(activity);
    }

    /** Options passed to addApi for that api, or null (used by the sign-in stand-in). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) { return (O) options.get(api); }

    public static final class Builder {
        private final Map<Api<?>, Object> options = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) { }

        /**
         * The listener is not kept, so onConnectionFailed is never called, unlike Play services,
         * which reports failed connections to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
