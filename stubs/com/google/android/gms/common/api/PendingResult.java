/* Stand-in for Google Play services (not available from a package registry): result of a call of
 * the old GoogleApiClient based APIs. Here it always holds its result already, since those calls
 * fail at once on a device without Play services. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Result of an old-style API call, available either by waiting or through a callback.
 *
 * @param <R> type of the result
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns the result; it is already known, so this never waits.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }

    /**
     * Posts {@code callback.onResult(result)} to the main looper.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
