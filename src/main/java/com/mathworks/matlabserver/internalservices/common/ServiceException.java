/*
 * Checked exception built either from a message or by wrapping another exception as its cause; it
 * adds no fields.
 */
package com.mathworks.matlabserver.internalservices.common;

/**
 * Base of the exceptions that a service throws.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Exception e) {
        super(e);
    }
}
