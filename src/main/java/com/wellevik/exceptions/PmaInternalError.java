/*
 * Generic internal-failure error extending WelleVikError. Its constructors take a message, a
 * cause, or both; when no message is given, the fixed default text is used.
 */
package com.wellevik.exceptions;

/**
 * Thrown when some internal error occured.
 */
public class PmaInternalError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE = "WelleVik encountered an internal error.";

    public PmaInternalError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaInternalError(String detailMessage) {
        super(detailMessage);
    }

    public PmaInternalError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaInternalError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
