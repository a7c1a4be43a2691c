/*
 * Stand-in for the web service client library's error raised on the client side (no answer from
 * the service, an answer that can't be read), with the service's error code.
 */
package com.mathworks.webservices.client.core;

public class MathWorksClientException extends RuntimeException {
    private final String errorCode;

    public MathWorksClientException(String message) {
        this(message, null, null);
    }

    public MathWorksClientException(String message, Throwable cause) {
        this(message, null, cause);
    }

    public MathWorksClientException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
