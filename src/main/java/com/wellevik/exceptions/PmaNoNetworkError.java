/*
 * Network error for the case where no network is reachable at all. As a PmaNetworkError it is
 * caught by handlers for that type, and constructors without a message fall back to the default
 * text.
 */
package com.wellevik.exceptions;

/**
 * Thrown when no network is currently accessible.
 */
public class PmaNoNetworkError extends PmaNetworkError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik cannot continue as network is inaccessible.";

    public PmaNoNetworkError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNoNetworkError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNoNetworkError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNoNetworkError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
