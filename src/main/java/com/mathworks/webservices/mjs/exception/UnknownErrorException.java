/*
 * Keeps the service's raw error code with the message and cause; it overrides getErrorCode so
 * callers can still read an unrecognised code.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * An error code that the client does not know; the code is kept.
 */
public class UnknownErrorException extends CloudMJSBaseException {

    private final String fErrorCode;

    public UnknownErrorException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        fErrorCode = errorCode;
    }

    @Override
    public String getErrorCode() {
        return fErrorCode;
    }
}
