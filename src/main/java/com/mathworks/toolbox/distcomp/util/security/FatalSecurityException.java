/*
 * Unchecked exception that the key store and SSL context factories throw to wrap checked security
 * failures, with an optional message and cause.
 */
package com.mathworks.toolbox.distcomp.util.security;

public class FatalSecurityException extends RuntimeException {
    public FatalSecurityException(Throwable cause) {
        super(cause);
    }

    public FatalSecurityException(String message) {
        super(message);
    }

    public FatalSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
