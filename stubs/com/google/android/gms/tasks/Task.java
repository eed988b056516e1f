/* Stand-in for Google Play services (not available from a package registry): the outcome of an
 * asynchronous call. Every task made here is already finished when it is handed out; listeners
 * are always called later on the main looper, also when they are added after completion. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Finished result of an operation: either a success carrying a result or a failure carrying an
 * exception. Each added listener that matches the outcome is posted once to the main looper.
 *
 * @param <TResult> type of the result on success
 */
public final class Task<TResult> {

    /**
     * Unlike the real Task, this stub has no getResult, isSuccessful or continueWith.
     */
    private final boolean successful;
    private final TResult result;
    private final Exception exception;

    private Task(boolean successful, TResult result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    /**
     * A task that succeeded with the given result.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result, null);
    }

    /**
     * A task that failed with the given exception.
     */
    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(false, null, exception);
    }

    /**
     * Posts {@code listener.onSuccess(result)} to the main looper if this task succeeded.
     */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (successful) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /**
     * Posts {@code listener.onFailure(exception)} to the main looper if this task failed.
     */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!successful) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
