/*
 * Stand-in for the host's web service client library (not rebuilt here): the service is not at its address (HTTP 404).
 */
package com.mathworks.webservices.client.core;

public class ServiceNotFoundException extends MathWorksServiceException {
    public ServiceNotFoundException(String message) {
        super(message, 404, null);
    }
}
