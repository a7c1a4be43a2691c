/*
 * Argument error for empty metadata, built from a caller message with or without a cause.
 */
package com.mathworks.webservices.mjs.exception;

public class MetadataEmptyException extends ArgumentException {

    public MetadataEmptyException(String message) {
        super(message);
    }
    
    public MetadataEmptyException(String message, Throwable cause) {
        super(message, cause);
    }

}
