/*
 * Signals creating a resource that already exists; message and cause go straight to the base
 * class.
 */
package com.mathworks.webservices.mjs.exception;

/**
 * A resource created twice.
 */
public class ResourceExistsException extends CloudMJSBaseException {

    public ResourceExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
