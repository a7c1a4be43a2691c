/*
 * Stand-in for the web service client library's connection settings (not to be had): the
 * timeouts in milliseconds a web service client is made with.
 */
package com.mathworks.webservices.client.core;

public class ClientConfiguration {
    private int connectionTimeout = 30000;
    private int socketTimeout = 60000;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
