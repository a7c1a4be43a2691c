/*
 * Signals a failure inside the service itself; it only passes message and cause to the base class.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * An error inside the service.
 */
public class ServiceException extends CloudMJSBaseException {

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
