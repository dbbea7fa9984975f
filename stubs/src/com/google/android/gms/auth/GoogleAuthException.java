package com.google.android.gms.auth;

/**
 * Stand-in for Google sign-in's GoogleAuthException, which is not served: why no token was given.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
