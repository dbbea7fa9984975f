package com.linkedin.platform.errors;

/**
 * Stand-in for the LinkedIn mobile SDK's LIApiError, which is not served: why a request failed.
 */
public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
