/*
 * Stand-in for the web service client library's error raised on the client side (no answer from the service),
 * with the service's error code.
 */
package com.mathworks.webservices.client.core;

public class MathWorksClientException extends RuntimeException {
    private final String errorCode;

    public MathWorksClientException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
