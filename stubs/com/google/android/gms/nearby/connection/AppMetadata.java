/* Stand-in for Google Play services (not available from a package registry): app list sent along
 * when advertising with the old Nearby Connections API. */
package com.google.android.gms.nearby.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps an advertiser names for its discoverers.
 */
public final class AppMetadata {

    private final List<AppIdentifier> appIdentifiers;

    public AppMetadata(List<AppIdentifier> appIdentifiers) {
        this.appIdentifiers = new ArrayList<>(appIdentifiers);
    }

    public List<AppIdentifier> getAppIdentifiers() {
        return appIdentifiers;
    }
}
