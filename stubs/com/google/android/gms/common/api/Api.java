/* Stand-in for Google Play services (not available from a package registry): names an API that
 * a GoogleApiClient is asked to use. */
package com.google.android.gms.common.api;

/**
 * Token naming an API for {@link GoogleApiClient.Builder#addApi(Api)}.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
