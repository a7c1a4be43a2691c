/*
 * Stand-in for the host's web service client library (not rebuilt here): an error answer of a web service, with its HTTP status and the service's error code.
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
