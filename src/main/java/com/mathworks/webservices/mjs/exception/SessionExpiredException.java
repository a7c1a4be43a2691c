/*
 * The only session failure SessionExpirationProxy reacts to; it logs in again and retries the call
 * once.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A session that has expired: the client logs in again.
 */
public class SessionExpiredException extends SessionException {

    public SessionExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
