/*
 * Argument error for partial content that is too large; its only constructor needs message and
 * cause.
 */
package com.mathworks.webservices.mjs.exception;

public class PartialContentTooLargeException extends ArgumentException {

    public PartialContentTooLargeException(String message, Throwable cause) {
        super(message, cause);
    }

}
