package com.mathworks.webservices.mjs.exception;

/**
 * Parent resource (e.g. queue) does not exist, or is not ready
 *
 */
public class ParentResourceNotExistException extends CloudMJSBaseException {

    /**
     * Thrown alike whether the parent is missing or not yet ready.
     */
    public ParentResourceNotExistException(String message) {
        super(message);
    }

    public ParentResourceNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

}
