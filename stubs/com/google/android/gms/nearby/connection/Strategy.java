/* Stand-in for Google Play services (not available from a package registry): connection
 * topology of Nearby Connections. Advertisers are found only by discoverers using the same
 * strategy. */
package com.google.android.gms.nearby.connection;

/**
 * Topology of a Nearby Connections network.
 */
public final class Strategy {

    /**
     * One advertiser (the hub) connected to many discoverers.
     */
    public static final Strategy P2P_STAR = new Strategy("P2P_STAR");

    /**
     * Play services also has P2P_CLUSTER and P2P_POINT_TO_POINT.
     */
    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
