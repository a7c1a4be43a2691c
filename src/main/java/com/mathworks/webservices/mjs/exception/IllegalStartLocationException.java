/*
 * Argument error for a bad start location, with a default message or a caller message and cause.
 */
package com.mathworks.webservices.mjs.exception;

public class IllegalStartLocationException extends ArgumentException {

    public IllegalStartLocationException() {
        super("StartLocation parameter should not be null");
    }
    
    public IllegalStartLocationException(String message, Throwable cause) {
        super(message, cause);
    }

}
