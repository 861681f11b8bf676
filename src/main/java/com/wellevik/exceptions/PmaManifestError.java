/*
 * Error for an application manifest that does not meet the library's requirements. Its four
 * constructors mirror WelleVikError's: the no-argument and cause-only forms supply the default
 * message, while the others pass the caller's message through.
 */
package com.wellevik.exceptions;

/**
 * Thrown when the application Manifest does not comply with WelleVik requirements.
 */
public class PmaManifestError extends WelleVikError {
    private static final String DEFAULT_ERROR_MESSAGE =
            "WelleVik encountered an invalid application Manifest. Make sure that your application " +
                    "Manifest complies with WelleVik feature's requirements.";

    public PmaManifestError() {
        super(DEFAULT_ERROR_MESSAGE);
    }

    public PmaManifestError(String detailMessage) {
        super(detailMessage);
    }

    public PmaManifestError(Throwable throwable) {
        super(DEFAULT_ERROR_MESSAGE, throwable);
    }

    public PmaManifestError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
