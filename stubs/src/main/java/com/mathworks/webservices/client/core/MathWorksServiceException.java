/*
 * Stand-in for the web service client library's error that the service answered, with the
 * service's error code.
 */
package com.mathworks.webservices.client.core;

public class MathWorksServiceException extends RuntimeException {
    private final String errorCode;

    public MathWorksServiceException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
