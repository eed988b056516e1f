/* Stand-in for Google Play services (not available from a package registry): exception that
 * carries the Status of a failed call. */
package com.google.android.gms.common.api;

/**
 * Failure of a call, carrying its {@link Status}.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": "
                + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
