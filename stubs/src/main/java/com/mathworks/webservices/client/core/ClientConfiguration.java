/*
 * Stand-in for the web service client library's connection settings (not to be had): the
 * timeouts a web service client is made with.
 */
package com.mathworks.webservices.client.core;

public class ClientConfiguration {
    private int connectionTimeout;
    private int socketTimeout;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}
