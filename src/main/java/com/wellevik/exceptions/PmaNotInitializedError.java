/*
 * Error for use of the library before initialization. It extends WelleVikError directly, not
 * PmaNetworkError, and constructors given no message use the default text saying initialization
 * must come first.
 */
package com.wellevik.exceptions;

/**
 * Thrown when user tries to work with not initialized WelleVik.
 */
public class PmaNotInitializedError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik needs to be initialized, before being used.";

    public PmaNotInitializedError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNotInitializedError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNotInitializedError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNotInitializedError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
