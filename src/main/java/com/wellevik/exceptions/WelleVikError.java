package com.wellevik.exceptions;

/**
 * Thrown when unrecoverable fatal error happens.
 */
public class WelleVikError extends RuntimeException {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik encountered an unrecoverable error.";

    /**
     * Root of all WelleVik errors. As a RuntimeException it need not be declared or caught.
     */
    public WelleVikError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public WelleVikError(String detailMessage) {
        super(detailMessage);
    }

    public WelleVikError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public WelleVikError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
