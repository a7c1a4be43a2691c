/*
 * A SessionException for an unknown session id; because it is not a SessionExpiredException, the
 * proxy does not retry on it.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A session id that the service does not know.
 */
public class SessionNotFoundException extends SessionException {

    public SessionNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
