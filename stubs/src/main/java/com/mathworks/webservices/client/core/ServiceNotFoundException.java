/*
 * Stand-in for the web service client library's error for a resource the service does not have.
 */
package com.mathworks.webservices.client.core;

public class ServiceNotFoundException extends MathWorksServiceException {
    public ServiceNotFoundException(String message, String errorCode) {
        super(message, errorCode);
    }
}
