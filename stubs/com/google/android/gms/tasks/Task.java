// Plain stand-in for Google Play services' Task: always already complete, either with a result or with
// an exception. Listeners are posted to the main looper and dropped if their activity is by then
// finishing or destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> completed(T result) { return new Task<>(result, null); }

    public static <T> Task<T> failed(Exception exception) { return new Task<>(null, exception); }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    public T getResult() {
        // A failed task throws IllegalStateException here, where Play services throws
        // RuntimeExecutionException wrapping the failure.
        if (exception != null) throw new IllegalStateException("Task failed", exception);
        return result;
    }

    public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
