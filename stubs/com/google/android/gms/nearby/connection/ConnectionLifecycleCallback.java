/* Stand-in for Google Play services (not available from a package registry): callbacks about
 * the life of a connection. */
package com.google.android.gms.nearby.connection;

/**
 * Told, on the main looper, when a connection is being set up, how the attempt ended and when
 * the other side went away.
 */
public abstract class ConnectionLifecycleCallback {

    /**
     * A connection with the endpoint is being set up; both sides must accept or one rejects it.
     */
    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    /**
     * Both sides accepted (STATUS_OK) or the attempt failed (any other code).
     */
    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    /**
     * The other side of an established connection disconnected.
     */
    public abstract void onDisconnected(String endpointId);
}
