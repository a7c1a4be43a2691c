/*
 * Argument error for a missing uuid; the default message covers both null and empty, and the other
 * constructors take caller text.
 */
package com.mathworks.webservices.mjs.exception;

public class UuidNotSpecifiedException extends ArgumentException {

    public UuidNotSpecifiedException() {
        super("Uuid parameter should not be null or empty");
    }
    
    public UuidNotSpecifiedException(String message) {
        super(message);
    }

    public UuidNotSpecifiedException(String message, Throwable cause) {
        super(message, cause);
    }

}
