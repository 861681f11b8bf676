package com.wellevik.exceptions;

/**
 * Thrown when some error occured during Google Mobile Services exchanges.
 * It can be GCM service error or other errors.
 */
public class PmaGmsError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik encountered a Google Mobile Services (GMS) error.";

    public PmaGmsError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaGmsError(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Reports the default message even when the cause carries its own. The cause itself is kept.
     */
    public PmaGmsError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaGmsError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
