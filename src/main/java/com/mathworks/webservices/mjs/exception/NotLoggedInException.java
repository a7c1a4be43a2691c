/*
 * A SessionException for calls made before login; the no-argument constructor supplies a fixed
 * message telling the caller to log in first.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A request made before logging in.
 */
public class NotLoggedInException extends SessionException {

    public NotLoggedInException() {
        super("Not logged in: log in before making requests");
    }

    public NotLoggedInException(String message, Throwable cause) {
        super(message, cause);
    }
}
