/*
 * Stand-in for the host's web service client library (not rebuilt here): the proxy asks for a sign-in (HTTP 407).
 */
package com.mathworks.webservices.client.core;

public class ProxyAuthenticationRequiredException extends MathWorksServiceException {
    public ProxyAuthenticationRequiredException(String message) {
        super(message, 407, null);
    }
}
