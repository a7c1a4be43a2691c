/*
 * An ArgumentException subtype for names unfit for a request path; catching ArgumentException also
 * catches it.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A resource name that can't be put in a request path.
 */
public class IllegalNameException extends ArgumentException {

    public IllegalNameException(String message) {
        super(message);
    }

    public IllegalNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
