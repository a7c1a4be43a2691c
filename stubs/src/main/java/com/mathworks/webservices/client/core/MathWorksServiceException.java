/*
 * Stand-in for the web service client library's error that the service answered, with its HTTP
 * status (0 where not known) and the service's error code.
 */
package com.mathworks.webservices.client.core;

public class MathWorksServiceException extends RuntimeException {
    private final int statusCode;
    private final String errorCode;

    public MathWorksServiceException(String message) {
        this(message, (Throwable) null);
    }

    public MathWorksServiceException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = cause instanceof MathWorksServiceException ? ((MathWorksServiceException) cause).getStatusCode() : 0;
        this.errorCode = cause instanceof MathWorksServiceException ? ((MathWorksServiceException) cause).getErrorCode() : null;
    }

    public MathWorksServiceException(String message, int statusCode, String errorCode) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
