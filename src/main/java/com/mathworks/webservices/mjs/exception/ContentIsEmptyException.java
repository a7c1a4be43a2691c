/*
 * Argument error for missing content; the no-argument constructor supplies a default message
 * saying the content parameter cannot be null.
 */
package com.mathworks.webservices.mjs.exception;

public class ContentIsEmptyException extends ArgumentException {

    public ContentIsEmptyException() {
        super("Content parameter cannot be null");
    }
    
    public ContentIsEmptyException(String message) {
        super(message);
    }

    public ContentIsEmptyException(String message, Throwable cause) {
        super(message, cause);
    }

}
