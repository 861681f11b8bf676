package com.wellevik.exceptions;

/**
 * Thrown on calling WelleVik methods from different threads.
 * It is a good idea to call methods from single thread or ensure calls happen sequentially.
 */
public class PmaConcurrencyError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik encountered a concurrency error. It is a good idea to make calls " +
                    "to a specific WelleVik manager from a single thread.";

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public PmaConcurrencyError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaConcurrencyError(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the default message instead of using the cause's message. The cause stays reachable
     * through getCause().
     */
    public PmaConcurrencyError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaConcurrencyError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
