/*
 * An ArgumentException subtype for oversized content, so code that catches argument errors also
 * catches this; constructors only pass through.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * Content larger than the service takes.
 */
public class ContentTooLargeException extends ArgumentException {

    public ContentTooLargeException(String message) {
        super(message);
    }

    public ContentTooLargeException(String message, Throwable cause) {
        super(message, cause);
    }
}
