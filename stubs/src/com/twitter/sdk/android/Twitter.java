package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

/**
 * Stand-in for the Twitter Kit handed to Fabric, which is not served. It takes the app's keys and
 * uses none: sign-in goes through the TwitterAuthClient stand-in.
 */
public class Twitter {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
