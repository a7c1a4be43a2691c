/*
 * Subclass of CloudMJSBaseException for a missing user id, passing message and cause through.
 */
package com.mathworks.webservices.mjs.exception;

public class NoUserIdException extends CloudMJSBaseException {
    public NoUserIdException(String message) {
        super(message);
    }

    public NoUserIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
