/*
 * Parent of ContentTooLargeException and IllegalNameException; both constructors pass straight
 * through to CloudMJSBaseException.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A request with a missing or wrong argument.
 */
public class ArgumentException extends CloudMJSBaseException {

    public ArgumentException(String message) {
        super(message);
    }

    public ArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
