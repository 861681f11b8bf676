/*
 * Error for when the server no longer holds this device's entry. Because it extends
 * PmaNetworkError, handlers for network errors also catch it. Constructors given no message use
 * the default text below.
 */
package com.wellevik.exceptions;

/**
 * Thrown when WelleVik encountered that its device entry was deleted
 * from WelleVik server.
 */
public class PmaDeviceDeletedError extends PmaNetworkError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik cannot continue as this device was deleted from WelleVik server.";

    public PmaDeviceDeletedError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaDeviceDeletedError(String detailMessage) {
        super(detailMessage);
    }

    public PmaDeviceDeletedError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaDeviceDeletedError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
