/* Stand-in for Google Play services (not available from a package registry): status code plus
 * optional message of a finished call. */
package com.google.android.gms.common.api;

/**
 * Outcome of a call: a status code (0 means success) and an optional human readable message.
 */
public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The message given when the status was made, or null.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Only 0 succeeds here; Play services accepts negative codes too.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
