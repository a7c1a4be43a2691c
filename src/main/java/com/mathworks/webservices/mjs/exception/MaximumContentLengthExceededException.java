/*
 * Argument error for content over a maximum length, holding a caller message and an optional
 * cause.
 */
package com.mathworks.webservices.mjs.exception;

public class MaximumContentLengthExceededException extends ArgumentException {

    public MaximumContentLengthExceededException(String message) {
        super(message);
    }

    public MaximumContentLengthExceededException(String message, Throwable cause) {
        super(message, cause);
    }

}
