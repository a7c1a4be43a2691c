/*
 * Argument error for a missing output stream; the no-argument constructor gives a default
 * null-parameter message, and the others take a caller message and optional cause.
 */
package com.mathworks.webservices.mjs.exception;

public class OutputStreamNotSpecifiedException extends ArgumentException {

    public OutputStreamNotSpecifiedException() {
        super("OutputStream parameter should not be null");
    }
    
    public OutputStreamNotSpecifiedException(String message) {
        super(message);
    }

    public OutputStreamNotSpecifiedException(String message, Throwable cause) {
        super(message, cause);
    }

}
