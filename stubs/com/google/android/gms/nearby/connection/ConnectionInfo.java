/* Stand-in for Google Play services (not available from a package registry): what each side of
 * a new connection learns about the other one. */
package com.google.android.gms.nearby.connection;

/**
 * Name of the other endpoint and the authentication token of a connection being set up; both
 * sides get the same token.
 */
public final class ConnectionInfo {

    private final String endpointName;
    private final String authenticationToken;

    ConnectionInfo(String endpointName, String authenticationToken) {
        this.endpointName = endpointName;
        this.authenticationToken = authenticationToken;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
