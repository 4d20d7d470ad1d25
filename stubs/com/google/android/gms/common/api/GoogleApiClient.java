// Plain stand-in for Google Play services' GoogleApiClient. There is no service to reach, so a built
// client counts as connected until disconnect(); it only remembers the options given to addApi.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> options;
    private FragmentActivity autoManagedActivity;
    private boolean connected = true;

    private GoogleApiClient(Builder b) {
        options = new HashMap<>(b.options);
        autoManagedActivity = b.autoManageActivity;
    }

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManagedActivity == activity) autoManagedActivity = null;
    }

    /** Options passed to addApi for that api, or null (used by the sign-in stand-in). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) { return (O) options.get(api); }

    public static final class Builder {
        private final Map<Api<?>, Object> options = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) { }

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
