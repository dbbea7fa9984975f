package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' PendingResult, which is not served (play-services-base is not on the
 * build): a result already at hand, given to the callback when one is set.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
