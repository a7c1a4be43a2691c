/*
 * A SessionException subtype, so handlers of session failures also catch a rejected sign-in token.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A sign-in token that the service does not accept.
 */
public class AuthenticationException extends SessionException {

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
