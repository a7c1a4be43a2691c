/*
 * Common parent of the session failures here: authentication, not logged in, expired and unknown
 * session id.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A request without a valid session.
 */
public class SessionException extends CloudMJSBaseException {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
