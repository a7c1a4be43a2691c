/*
 * Stand-in for the host's web service client set-up (not rebuilt here): readies a client for its
 * end point.
 */
package com.mathworks.mlwebservices.ws_client_core;

public interface MathWorksWebServiceClientConfigurator {
    void configureClient(Object client);
}
