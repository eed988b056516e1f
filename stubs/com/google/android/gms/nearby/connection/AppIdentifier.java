/* Stand-in for Google Play services (not available from a package registry): identifies an app
 * for the old Nearby Connections API. */
package com.google.android.gms.nearby.connection;

/**
 * Identifier (such as a package name) of an app that may take part in a connection.
 */
public final class AppIdentifier {

    private final String identifier;

    public AppIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
