/*
 * Argument error for a bad partial-content length; the no-argument form supplies a default
 * message, the other takes message and cause.
 */
package com.mathworks.webservices.mjs.exception;

public class IllegalPartialContentLengthException extends ArgumentException {

    public IllegalPartialContentLengthException() {
        super("Length parameter should not be null or negative");
    }
    
    public IllegalPartialContentLengthException(String message, Throwable cause) {
        super(message, cause);
    }

}
