/*
 * Stand-in for the host's web service client library (not rebuilt here): how a client connects (time-outs in milliseconds).
 */
package com.mathworks.webservices.client.core;

public class ClientConfiguration {
    private int connectionTimeout = 30000;
    private int socketTimeout = 60000;

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
