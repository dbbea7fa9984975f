package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterException, which is not served: why a sign-in failed.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
