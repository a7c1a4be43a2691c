/*
 * Stand-in for the host's web service client library (not rebuilt here): the service does not take requests now (HTTP 503).
 */
package com.mathworks.webservices.client.core;

public class ServiceUnavailableException extends MathWorksServiceException {
    public ServiceUnavailableException(String message) {
        super(message, 503, null);
    }
}
