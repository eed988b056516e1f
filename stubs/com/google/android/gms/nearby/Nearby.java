/* Stand-in for Google Play services (not available from a package registry): entry point of the
 * Nearby Connections APIs. The new API (getConnectionsClient) connects endpoints of the same
 * process with each other; the old API (Nearby.Connections) fails every call, as on a device
 * without Play services. */
package com.google.android.gms.nearby;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.connection.Connections;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;

/**
 * Access to the Nearby Connections APIs.
 */
public final class Nearby {

    /**
     * The old Nearby Connections API, to be added to a {@link GoogleApiClient}.
     */
    public static final Api CONNECTIONS_API = new Api("Nearby.CONNECTIONS_API");

    /**
     * The old Nearby Connections API; every call fails since Play services are missing.
     */
    public static final Connections Connections = new UnavailableConnections();

    private Nearby() {
    }

    /**
     * A new endpoint, with its own endpoint id, for the given activity.
     */
    public static ConnectionsClient getConnectionsClient(Activity activity) {
        return new ConnectionsClient(activity);
    }

    /**
     * Old API on a device without Play services: results report {@link #UNAVAILABLE}, there is
     * nothing to stop, and nothing can be sent.
     */
    private static final class UnavailableConnections implements Connections {

        private static final Status UNAVAILABLE = new Status(ConnectionsStatusCodes.STATUS_ERROR,
                "Google Play services are missing: the old Nearby Connections API is unavailable");

        @Override
        public PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client,
                String name, AppMetadata appMetadata, long durationMillis,
                ConnectionRequestListener listener) {
            return new PendingResult<StartAdvertisingResult>(() -> UNAVAILABLE);
        }

        @Override
        public void stopAdvertising(GoogleApiClient client) {
        }

        @Override
        public PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId,
                long durationMillis, EndpointDiscoveryListener listener) {
            return new PendingResult<>(UNAVAILABLE);
        }

        /**
         * Besides the failed result, the callback is told on the main looper that the request
         * failed.
         */
        @Override
        public PendingResult<Status> sendConnectionRequest(GoogleApiClient client, String name,
                final String remoteEndpointId, byte[] payload,
                final ConnectionResponseCallback callback, MessageListener listener) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onConnectionResponse(remoteEndpointId, UNAVAILABLE, null));
            return new PendingResult<>(UNAVAILABLE);
        }

        @Override
        public PendingResult<Status> acceptConnectionRequest(GoogleApiClient client,
                String remoteEndpointId, byte[] payload, MessageListener listener) {
            return new PendingResult<>(UNAVAILABLE);
        }

        @Override
        public PendingResult<Status> rejectConnectionRequest(GoogleApiClient client,
                String remoteEndpointId) {
            return new PendingResult<>(UNAVAILABLE);
        }

        @Override
        public void sendReliableMessage(GoogleApiClient client, String remoteEndpointId,
                byte[] payload) {
            throw new IllegalStateException("not connected to " + remoteEndpointId + ": "
                    + UNAVAILABLE.getStatusMessage());
        }

        @Override
        public void stopAllEndpoints(GoogleApiClient client) {
        }
    }
}
