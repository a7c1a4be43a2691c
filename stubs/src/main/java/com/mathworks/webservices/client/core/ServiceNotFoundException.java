/*
 * Stand-in for the web service client library's error for a service or resource that is not
 * at its address (HTTP 404).
 */
package com.mathworks.webservices.client.core;

public class ServiceNotFoundException extends MathWorksServiceException {
    public ServiceNotFoundException(String message, String errorCode) {
        super(message, 404, errorCode);
    }
}
