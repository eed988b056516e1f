/* Stand-in for Google Play services (not available from a package registry): status codes of
 * Nearby Connections calls and results. */
package com.google.android.gms.nearby.connection;

/**
 * Status codes used by {@link ConnectionsClient} in failed tasks (via ApiException) and in
 * {@link ConnectionResolution}s.
 */
public final class ConnectionsStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 13;
    public static final int STATUS_ALREADY_ADVERTISING = 8001;
    public static final int STATUS_ALREADY_DISCOVERING = 8002;
    public static final int STATUS_ALREADY_CONNECTED_TO_ENDPOINT = 8003;
    public static final int STATUS_CONNECTION_REJECTED = 8004;
    public static final int STATUS_NOT_CONNECTED_TO_ENDPOINT = 8005;
    public static final int STATUS_ENDPOINT_UNKNOWN = 8011;

    private ConnectionsStatusCodes() {
    }

    /**
     * The constant name of a status code, e.g. "STATUS_CONNECTION_REJECTED".
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK:
                return "STATUS_OK";
            case STATUS_ERROR:
                return "STATUS_ERROR";
            case STATUS_ALREADY_ADVERTISING:
                return "STATUS_ALREADY_ADVERTISING";
            case STATUS_ALREADY_DISCOVERING:
                return "STATUS_ALREADY_DISCOVERING";
            case STATUS_ALREADY_CONNECTED_TO_ENDPOINT:
                return "STATUS_ALREADY_CONNECTED_TO_ENDPOINT";
            case STATUS_CONNECTION_REJECTED:
                return "STATUS_CONNECTION_REJECTED";
            case STATUS_NOT_CONNECTED_TO_ENDPOINT:
                return "STATUS_NOT_CONNECTED_TO_ENDPOINT";
            case STATUS_ENDPOINT_UNKNOWN:
                return "STATUS_ENDPOINT_UNKNOWN";
            // Codes that Play services names but this stub lacks also fall here as unknown.
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
