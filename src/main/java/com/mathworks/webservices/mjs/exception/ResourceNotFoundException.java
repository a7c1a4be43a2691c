/*
 * Signals a resource the service lacks; message and cause pass unchanged to CloudMJSBaseException.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A resource that the service does not hold.
 */
public class ResourceNotFoundException extends CloudMJSBaseException {

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
