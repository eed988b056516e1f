/* Stand-in for Google Play services (not available from a package registry): outcome of a
 * connection attempt. */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

/**
 * Outcome of a connection attempt; the status code is one of {@link ConnectionsStatusCodes}.
 */
public final class ConnectionResolution {

    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
