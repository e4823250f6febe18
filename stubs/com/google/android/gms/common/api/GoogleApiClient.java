/*
 * Stand-in for Google sign-in's client (GoogleApiClient, of play-services-base, whose only served
 * release (17) takes AndroidX activities and is left out). It connects to nothing: there is no
 * Google sign-in service here.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private OnConnectionFailedListener failedListener;

    public void connect() {
        // Reports SERVICE_MISSING to the auto-manage listener at once, inside connect; the real
        // client connects to Google Play services and reports a failure later.
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * The callbacks are dropped, so onConnected never runs; the real client calls them once it
     * connects.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Object api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
