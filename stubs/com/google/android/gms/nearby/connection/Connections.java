/* Stand-in for Google Play services (not available from a package registry): the old,
 * GoogleApiClient based Nearby Connections API. Only its shape is here; the one implementation
 * (Nearby.Connections) fails every call, as on a device without Play services. */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Old Nearby Connections API driven through a {@link GoogleApiClient}.
 */
public interface Connections {

    /**
     * Result of {@link #startAdvertising}.
     */
    interface StartAdvertisingResult {

        Status getStatus();
    }

    /**
     * Told about incoming connection requests while advertising.
     */
    abstract class ConnectionRequestListener {

        public abstract void onConnectionRequest(String remoteEndpointId,
                String remoteEndpointName, byte[] payload);
    }

    /**
     * Told about messages from, and the loss of, a connected endpoint.
     */
    interface MessageListener {

        void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable);

        void onDisconnected(String remoteEndpointId);
    }

    /**
     * Told about advertisers found or lost while discovering.
     */
    abstract class EndpointDiscoveryListener {

        public abstract void onEndpointFound(String endpointId, String serviceId,
                String endpointName);

        public abstract void onEndpointLost(String endpointId);
    }

    /**
     * Told whether a connection request was accepted.
     */
    abstract class ConnectionResponseCallback {

        public abstract void onConnectionResponse(String remoteEndpointId, Status status,
                byte[] payload);
    }

    PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client, String name,
            AppMetadata appMetadata, long durationMillis, ConnectionRequestListener listener);

    void stopAdvertising(GoogleApiClient client);

    PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId,
            long durationMillis, EndpointDiscoveryListener listener);

    PendingResult<Status> sendConnectionRequest(GoogleApiClient client, String name,
            String remoteEndpointId, byte[] payload, ConnectionResponseCallback callback,
            MessageListener listener);

    PendingResult<Status> acceptConnectionRequest(GoogleApiClient client, String remoteEndpointId,
            byte[] payload, MessageListener listener);

    PendingResult<Status> rejectConnectionRequest(GoogleApiClient client,
            String remoteEndpointId);

    void sendReliableMessage(GoogleApiClient client, String remoteEndpointId, byte[] payload);

    void stopAllEndpoints(GoogleApiClient client);
}
