/* Stand-in for Google Play services (not available from a package registry): listener for a
 * Task that failed. */
package com.google.android.gms.tasks;

/**
 * Receives the exception of a {@link Task} that failed; called on the main looper.
 */
public interface OnFailureListener {

    void onFailure(Exception e);
}
