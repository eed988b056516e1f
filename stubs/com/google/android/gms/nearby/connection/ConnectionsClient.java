/* Stand-in for Google Play services (not available from a package registry): Nearby Connections
 * client that really connects endpoints living in the same process. Advertisers, discoverers and
 * connections meet in a static registry; payloads carry exactly the bytes the other side sent.
 * Every callback and task listener is posted to the main looper, never called from inside the
 * method that caused it. */
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One Nearby Connections endpoint with its own short random endpoint id, talking to the other
 * endpoints of the same process.
 * <p>
 * The registry of advertisers and discoverers belongs to the Application of the endpoint's
 * context: a process has one, and under Robolectric each test gets a fresh Application and so
 * starts with an empty registry. Discoverers find the advertisers with the same service id and
 * strategy. A connection is set up by {@link #requestConnection}, reported to both sides with
 * onConnectionInitiated, and established once both sides accepted; then payloads flow in both
 * directions in the order they were sent.
 */
public class ConnectionsClient {

    /**
     * Largest byte array a single {@link Payload} may carry.
     */
    public static final int MAX_BYTES_DATA_SIZE = 32768;

    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    private static Registry currentRegistry;

    /**
     * Lock for all mutable state below, of this and of every other client in the registry.
     */
    private final Registry registry;
    private final String endpointId;

    private String advertisingServiceId;
    private String advertisingName;
    private ConnectionLifecycleCallback advertisingCallback;
    private Strategy advertisingStrategy;

    private String discoveryServiceId;
    private EndpointDiscoveryCallback discoveryCallback;
    private Strategy discoveryStrategy;
    /**
     * Changes whenever discovery starts or stops, so reports queued for an earlier discovery are
     * dropped.
     */
    private int discoveryGeneration;

    /**
     * Pending and established connections, by the other side's endpoint id.
     */
    private final Map<String, Connection> connections = new HashMap<>();

    /**
     * Use {@code Nearby.getConnectionsClient(activity)}.
     */
    public ConnectionsClient(Context context) {
        // Only clients of the same Application find each other, unlike Play services, which
        // reaches endpoints on nearby devices.
        this.registry = registryFor(context.getApplicationContext());
        synchronized (registry) {
            String id;
            do {
                id = randomString(4);
            } while (!registry.usedEndpointIds.add(id));
            this.endpointId = id;
        }
    }

    /**
     * Advertises under the given name; connection requests from discoverers are reported to the
     * callback. Fails with STATUS_ALREADY_ADVERTISING while advertising.
     */
    public Task<Void> startAdvertising(String name, String serviceId,
            ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        synchronized (registry) {
            if (advertisingServiceId != null) {
                return failure(ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING,
                        "endpoint " + endpointId + " is already advertising");
            }
            advertisingServiceId = serviceId;
            advertisingName = name;
            advertisingCallback = callback;
            advertisingStrategy = options.getStrategy();
            registry.advertisers.put(endpointId, this);
            for (ConnectionsClient discoverer : registry.discoverers) {
                discoverer.reportFound(this);
            }
        }
        return Task.forResult(null);
    }

    /**
     * Stops advertising; discoverers of the service id get onEndpointLost. Connections stay.
     */
    public void stopAdvertising() {
        synchronized (registry) {
            if (advertisingServiceId == null) {
                return;
            }
            registry.advertisers.remove(endpointId);
            for (ConnectionsClient discoverer : registry.discoverers) {
                discoverer.reportLost(this);
            }
            advertisingServiceId = null;
            advertisingName = null;
            advertisingCallback = null;
            advertisingStrategy = null;
        }
    }

    /**
     * Reports every current and later advertiser of the service id until {@link #stopDiscovery}.
     * Fails with STATUS_ALREADY_DISCOVERING while discovering.
     */
    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback,
            DiscoveryOptions options) {
        synchronized (registry) {
            if (discoveryCallback != null) {
                return failure(ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING,
                        "endpoint " + endpointId + " is already discovering");
            }
            discoveryServiceId = serviceId;
            discoveryCallback = callback;
            discoveryStrategy = options.getStrategy();
            discoveryGeneration++;
            registry.discoverers.add(this);
            for (ConnectionsClient advertiser : registry.advertisers.values()) {
                reportFound(advertiser);
            }
        }
        return Task.forResult(null);
    }

    /**
     * Stops discovery; reports not yet delivered are dropped.
     */
    public void stopDiscovery() {
        synchronized (registry) {
            if (discoveryCallback == null) {
                return;
            }
            registry.discoverers.remove(this);
            discoveryServiceId = null;
            discoveryCallback = null;
            discoveryStrategy = null;
            discoveryGeneration++;
        }
    }

    /**
     * Asks the advertiser with the given endpoint id for a connection. Both sides then get
     * onConnectionInitiated with the other side's id and name and the same token. Fails with
     * STATUS_ENDPOINT_UNKNOWN if no such endpoint is advertising, with
     * STATUS_ALREADY_CONNECTED_TO_ENDPOINT if a connection with it exists or is being set up.
     */
    public Task<Void> requestConnection(String name, String endpointId,
            ConnectionLifecycleCallback callback) {
        synchronized (registry) {
            ConnectionsClient target = registry.advertisers.get(endpointId);
            if (target == null || target == this) {
                return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN,
                        "no endpoint " + endpointId + " is advertising");
            }
            if (connections.containsKey(endpointId)) {
                return failure(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT,
                        "already connected or connecting to " + endpointId);
            }
            final Connection connection = new Connection(new Side(this, name, callback),
                    new Side(target, target.advertisingName, target.advertisingCallback),
                    randomString(4));
            connections.put(endpointId, connection);
            target.connections.put(this.endpointId, connection);
            for (final Side side : new Side[] {connection.requester, connection.target}) {
                final Side other = connection.otherSide(side.client);
                final ConnectionInfo info = new ConnectionInfo(other.name, connection.token);
                postTo(side, false,
                        () -> side.lifecycle.onConnectionInitiated(other.client.endpointId, info));
            }
        }
        return Task.forResult(null);
    }

    /**
     * Accepts a connection being set up; once the other side accepted too, both get
     * onConnectionResult with STATUS_OK. Payloads then go to the given callback. Fails with
     * STATUS_ENDPOINT_UNKNOWN if no connection with that endpoint is being set up.
     */
    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        synchronized (registry) {
            Connection connection = connections.get(endpointId);
            if (connection == null) {
                return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN,
                        "no connection with " + endpointId + " is being set up");
            }
            Side mine = connection.sideOf(this);
            Side other = connection.otherSide(this);
            if (mine.accepted) {
                return failure(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT,
                        "connection with " + endpointId + " was already accepted");
            }
            mine.accepted = true;
            mine.payloadCallback = payloadCallback;
            if (other.accepted) {
                connection.established = true;
                postResult(mine, other, new Status(ConnectionsStatusCodes.STATUS_OK), false);
                postResult(other, mine, new Status(ConnectionsStatusCodes.STATUS_OK), false);
            }
        }
        return Task.forResult(null);
    }

    /**
     * Rejects a connection being set up; both sides get onConnectionResult with
     * STATUS_CONNECTION_REJECTED. Fails with STATUS_ENDPOINT_UNKNOWN if no connection with that
     * endpoint is being set up, with STATUS_ALREADY_CONNECTED_TO_ENDPOINT if it is established.
     */
    public Task<Void> rejectConnection(String endpointId) {
        synchronized (registry) {
            Connection connection = connections.get(endpointId);
            if (connection == null) {
                return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN,
                        "no connection with " + endpointId + " is being set up");
            }
            if (connection.established) {
                return failure(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT,
                        "connection with " + endpointId + " is already established");
            }
            forget(connection);
            Status rejected = new Status(ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED,
                    "connection rejected by " + this.endpointId);
            postResult(connection.requester, connection.target, rejected, true);
            postResult(connection.target, connection.requester, rejected, true);
        }
        return Task.forResult(null);
    }

    /**
     * Sends the payload's bytes (as they are now) over an established connection. The other
     * side gets them in sending order via onPayloadReceived, then both sides get a SUCCESS
     * transfer update. Fails with STATUS_ENDPOINT_UNKNOWN without a connection, with
     * STATUS_NOT_CONNECTED_TO_ENDPOINT before it is established and with STATUS_ERROR for more
     * than MAX_BYTES_DATA_SIZE bytes.
     */
    public Task<Void> sendPayload(String endpointId, Payload payload) {
        synchronized (registry) {
            Connection connection = connections.get(endpointId);
            if (connection == null) {
                return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN,
                        "no connection with " + endpointId);
            }
            if (!connection.established) {
                return failure(ConnectionsStatusCodes.STATUS_NOT_CONNECTED_TO_ENDPOINT,
                        "connection with " + endpointId + " is not established yet");
            }
            byte[] bytes = payload.asBytes();
            if (bytes.length > MAX_BYTES_DATA_SIZE) {
                return failure(ConnectionsStatusCodes.STATUS_ERROR, "payload of " + bytes.length
                        + " bytes exceeds MAX_BYTES_DATA_SIZE");
            }
            final Payload received = new Payload(payload.getId(), bytes.clone());
            final PayloadTransferUpdate done = new PayloadTransferUpdate(payload.getId(),
                    PayloadTransferUpdate.Status.SUCCESS, bytes.length, bytes.length);
            final Side sender = connection.sideOf(this);
            final Side receiver = connection.otherSide(this);
            postTo(receiver, false, () -> {
                receiver.payloadCallback.onPayloadReceived(sender.client.endpointId, received);
                receiver.payloadCallback.onPayloadTransferUpdate(sender.client.endpointId, done);
            });
            postTo(sender, false, () -> sender.payloadCallback.onPayloadTransferUpdate(
                    receiver.client.endpointId, done));
        }
        return Task.forResult(null);
    }

    /**
     * Leaves the network: stops advertising and discovery and drops every connection. The other
     * side of an established connection gets onDisconnected, the other side of one being set up
     * gets onConnectionResult with STATUS_ERROR; this side gets no further callbacks for them.
     */
    public void stopAllEndpoints() {
        synchronized (registry) {
            stopAdvertising();
            stopDiscovery();
            for (Connection connection : new ArrayList<>(connections.values())) {
                final Side mine = connection.sideOf(this);
                final Side other = connection.otherSide(this);
                mine.open = false;
                forget(connection);
                if (connection.established) {
                    postTo(other, true, () -> other.lifecycle.onDisconnected(endpointId));
                } else {
                    postResult(other, mine, new Status(ConnectionsStatusCodes.STATUS_ERROR,
                            endpointId + " left before the connection was established"), true);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // internals; all called with the registry lock held

    private void reportFound(ConnectionsClient advertiser) {
        if (isDiscovering(advertiser)) {
            final EndpointDiscoveryCallback callback = discoveryCallback;
            final String id = advertiser.endpointId;
            final DiscoveredEndpointInfo info =
                    new DiscoveredEndpointInfo(advertiser.advertisingName);
            postDiscovery(() -> callback.onEndpointFound(id, info));
        }
    }

    private void reportLost(ConnectionsClient advertiser) {
        if (isDiscovering(advertiser)) {
            final EndpointDiscoveryCallback callback = discoveryCallback;
            final String id = advertiser.endpointId;
            postDiscovery(() -> callback.onEndpointLost(id));
        }
    }

    /**
     * Whether this client's running discovery matches the advertiser.
     */
    private boolean isDiscovering(ConnectionsClient advertiser) {
        return advertiser != this && discoveryCallback != null
                && discoveryServiceId.equals(advertiser.advertisingServiceId)
                && discoveryStrategy == advertiser.advertisingStrategy;
    }

    /**
     * Posts a discovery report that is dropped if discovery stopped or restarted meanwhile.
     */
    private void postDiscovery(final Runnable report) {
        final int generation = discoveryGeneration;
        post(() -> {
            synchronized (registry) {
                if (generation != discoveryGeneration) {
                    return;
                }
            }
            report.run();
        });
    }

    private void forget(Connection connection) {
        connection.requester.client.connections.remove(connection.target.client.endpointId);
        connection.target.client.connections.remove(connection.requester.client.endpointId);
    }

    private void postResult(final Side to, final Side other, final Status status,
            boolean last) {
        final ConnectionResolution resolution = new ConnectionResolution(status);
        postTo(to, last,
                () -> to.lifecycle.onConnectionResult(other.client.endpointId, resolution));
    }

    /**
     * Posts a callback for one side of a connection. It is dropped if that side left
     * meanwhile; {@code last} marks the final callback of the connection for that side.
     */
    private void postTo(final Side side, final boolean last, final Runnable callback) {
        post(() -> {
            synchronized (registry) {
                if (!side.open) {
                    return;
                }
                if (last) {
                    side.open = false;
                }
            }
            callback.run();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Task<Void> failure(int statusCode, String message) {
        return Task.forException(new ApiException(new Status(statusCode, message)));
    }

    private static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        synchronized (RANDOM) {
            for (int i = 0; i < length; i++) {
                builder.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
            }
        }
        return builder.toString();
    }

    private static synchronized Registry registryFor(Context application) {
        if (currentRegistry == null || currentRegistry.application != application) {
            currentRegistry = new Registry(application);
        }
        return currentRegistry;
    }

    /**
     * Advertisers (by endpoint id) and discoverers of one Application.
     */
    private static final class Registry {

        final Context application;
        final Map<String, ConnectionsClient> advertisers = new LinkedHashMap<>();
        final List<ConnectionsClient> discoverers = new ArrayList<>();
        final Set<String> usedEndpointIds = new HashSet<>();

        Registry(Context application) {
            this.application = application;
        }
    }

    /**
     * A connection between two endpoints, shared by both clients.
     */
    private static final class Connection {

        final Side requester;
        final Side target;
        final String token;
        boolean established;

        Connection(Side requester, Side target, String token) {
            this.requester = requester;
            this.target = target;
            this.token = token;
        }

        Side sideOf(ConnectionsClient client) {
            return requester.client == client ? requester : target;
        }

        Side otherSide(ConnectionsClient client) {
            return requester.client == client ? target : requester;
        }
    }

    /**
     * One end of a connection: its client, name and callbacks.
     */
    private static final class Side {

        final ConnectionsClient client;
        final String name;
        final ConnectionLifecycleCallback lifecycle;
        PayloadCallback payloadCallback;
        boolean accepted;
        /**
         * False once this side left or got its last callback for the connection.
         */
        boolean open = true;

        Side(ConnectionsClient client, String name, ConnectionLifecycleCallback lifecycle) {
            this.client = client;
            this.name = name;
            this.lifecycle = lifecycle;
        }
    }
}
