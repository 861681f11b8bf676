package com.wellevik.exceptions;

/**
 * Thrown on problems with the database that WelleVik uses.
 * Possible reason: database is inaccessible or corrupt.
 */
public class PmaDatabaseError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a database error. " +
            "Possibly, database is inaccessible or corrupt.";

    public PmaDatabaseError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaDatabaseError(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The cause's own message is not reported; this default text is used and the cause is kept for
     * getCause().
     */
    public PmaDatabaseError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaDatabaseError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
