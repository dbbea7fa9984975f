package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's UserRecoverableAuthException, which is not served: a token refusal
 * that the user can resolve on the screen its intent opens.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
