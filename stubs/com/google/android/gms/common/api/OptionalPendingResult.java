// Plain stand-in for Google Play services' OptionalPendingResult. The stand-in only ever hands out
// results that are already known, so it is done from the start and a callback gets the result at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) { this.result = result; }

    public boolean isDone() { return true; }

    public R get() { return result; }

    /** Called synchronously, since the result is already there. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) callback.onResult(result);
    }
}
