/*
 * Argument error for an empty content list, carrying a caller message and an optional cause.
 */
package com.mathworks.webservices.mjs.exception;

public class ContentListEmptyException extends ArgumentException {

    public ContentListEmptyException(String message) {
        super(message);
    }

    public ContentListEmptyException(String message, Throwable cause) {
        super(message, cause);
    }

}
