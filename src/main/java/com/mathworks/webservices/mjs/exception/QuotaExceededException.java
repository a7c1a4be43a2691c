/*
 * Signals a request beyond the user's storage quota; it extends CloudMJSBaseException directly,
 * not ArgumentException.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A request past the user's storage quota.
 */
public class QuotaExceededException extends CloudMJSBaseException {

    public QuotaExceededException(String message, Throwable cause) {
        super(message, cause);
    }
}
