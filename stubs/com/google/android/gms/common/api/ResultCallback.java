/* Stand-in for Google Play services (not available from a package registry): callback for a
 * PendingResult of the old GoogleApiClient based APIs. */
package com.google.android.gms.common.api;

/**
 * Receives the result of a {@link PendingResult}; called on the main looper.
 *
 * @param <R> type of the result
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
