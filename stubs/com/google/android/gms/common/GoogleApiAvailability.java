/* Stand-in for Google Play services (not available from a package registry): makes the error
 * dialog shown when Play services cannot be used. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Helper around the availability of Play services, which are always missing here.
 */
public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * A dialog telling that Play services are missing, with the error code and an OK button.
     * The request code is not used: there is no activity that could fix the error.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Play services' dialog offers installing them; this one only closes.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are missing on this device (error code "
                        + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
