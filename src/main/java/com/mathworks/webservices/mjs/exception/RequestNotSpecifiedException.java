/*
 * Argument error for a missing request; the no-argument constructor gives a default null-parameter
 * message, and the others take caller text and optional cause.
 */
package com.mathworks.webservices.mjs.exception;

public class RequestNotSpecifiedException extends ArgumentException {

    public RequestNotSpecifiedException() {
        super("Request parameter should not be null");
    }
    
    public RequestNotSpecifiedException(String message) {
        super(message);
    }

    public RequestNotSpecifiedException(String message, Throwable cause) {
        super(message, cause);
    }

}
