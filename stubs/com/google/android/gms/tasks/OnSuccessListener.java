/* Stand-in for Google Play services (not available from a package registry): listener for a
 * Task that completed successfully. */
package com.google.android.gms.tasks;

/**
 * Receives the result of a {@link Task} that succeeded; called on the main looper.
 *
 * @param <TResult> type of the task result
 */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
