/*
 * Stand-in for the host's web service client set-up (not rebuilt here): the host would set its
 * proxy and time-outs on the client; here clients connect directly, so there is nothing to set.
 */
package com.mathworks.mlwebservices.ws_client_core;

public class DefaultMathWorksWebServiceClientConfigurator implements MathWorksWebServiceClientConfigurator {
    private final String endpoint;

    public DefaultMathWorksWebServiceClientConfigurator(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void configureClient(Object client) {
    }
}
