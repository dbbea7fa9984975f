package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Callback, which is not served: told of a sign-in's success or failure.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
