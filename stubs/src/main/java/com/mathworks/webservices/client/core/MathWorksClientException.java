/*
 * Stand-in for the host's web service client library (not rebuilt here): a request that failed on the client's side (no connection, an answer that can't be read).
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
