/* Stand-in for Google Play services (not available from a package registry): callbacks about
 * advertisers found while discovering. */
package com.google.android.gms.nearby.connection;

/**
 * Told, on the main looper while discovery runs, about advertisers of the discovered service id
 * that appear or stop advertising.
 */
public abstract class EndpointDiscoveryCallback {

    public abstract void onEndpointFound(String endpointId, DiscoveredEndpointInfo info);

    public abstract void onEndpointLost(String endpointId);
}
