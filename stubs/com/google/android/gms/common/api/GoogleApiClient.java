/* Stand-in for Google Play services (not available from a package registry): the entry point of
 * the old Play services APIs. It answers like a device without Play services: connect() always
 * ends in onConnectionFailed with ConnectionResult.SERVICE_MISSING and it is never connected. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the old Play services APIs on a device where Play services are missing. Connecting
 * fails: every registered {@link OnConnectionFailedListener} is told so on the main looper, and
 * {@link ConnectionCallbacks} are never called.
 */
public final class GoogleApiClient {

    /**
     * Told when the client connects or loses its connection; never called here.
     */
    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when connecting failed.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Collects the listeners of a new client. The context and the requested APIs are accepted
     * but not needed, since no API can be reached.
     */
    public static final class Builder {

        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds even with no API added, where Play services' build() throws for lacking addApi.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(failedListeners);
        }
    }

    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Posts onConnectionFailed(SERVICE_MISSING, no resolution) to every failure listener.
     */
    public void connect() {
        final ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        for (final OnConnectionFailedListener listener : failedListeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConnectionFailed(result));
        }
    }

    /**
     * Nothing to do: the client never gets connected.
     */
    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }
}
