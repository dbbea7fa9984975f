package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Result, which is not served: carries what a successful call gave.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
