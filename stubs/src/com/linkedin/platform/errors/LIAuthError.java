package com.linkedin.platform.errors;

/**
 * Stand-in for the LinkedIn mobile SDK's LIAuthError, which is not served: why a sign-in failed.
 */
public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
