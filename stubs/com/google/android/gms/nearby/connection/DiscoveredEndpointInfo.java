/* Stand-in for Google Play services (not available from a package registry): what a discoverer
 * learns about a found advertiser. */
package com.google.android.gms.nearby.connection;

/**
 * Information about a found advertiser: the name it advertises under.
 */
public final class DiscoveredEndpointInfo {

    /**
     * Play services also gives a service id; this stub does not.
     */
    private final String endpointName;

    DiscoveredEndpointInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
