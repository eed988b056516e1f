/* Stand-in for Google Play services (not available from a package registry): why connecting a
 * GoogleApiClient failed. No result made here has a resolution. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Error of a failed GoogleApiClient connection. Without Play services nothing can resolve it, so
 * {@link #hasResolution()} is false.
 */
public final class ConnectionResult {

    /**
     * Google Play services are not installed on the device.
     */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Play services answers true when the error carries a pending intent.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * There is no resolution to start, so this always throws.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException(
                "no resolution for error code " + errorCode + ": Google Play services are missing");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=false}";
    }
}
