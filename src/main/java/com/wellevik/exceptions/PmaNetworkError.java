/*
 * Base error for failed network exchanges. PmaNoNetworkError and PmaDeviceDeletedError extend it,
 * so catching this type covers them too. Constructors without a message use the default text.
 */
package com.wellevik.exceptions;

/**
 * Thrown when some error occured during any network exchanges.
 */
public class PmaNetworkError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE = "WelleVik encountered a network error.";

    public PmaNetworkError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaNetworkError(String detailMessage) {
        super(detailMessage);
    }

    public PmaNetworkError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaNetworkError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
