package com.mathworks.webservices.mjs.exception;

/**
 * Thrown when user attempts to add too many contents
 *
 */
public class TooManyContentsException extends CloudMJSBaseException {
    /**
     * The cause is typed Exception rather than Throwable, unlike the other exceptions here.
     */
    public TooManyContentsException(String message, Exception cause) {
        super(message, cause);
    }

}
