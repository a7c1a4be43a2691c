/*
 * Each call builds a new client with its own connection manager, so a pool is shared only by
 * callers that hold the same client.
 */
package com.mathworks.matlabserver.common.httpclient;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Creates the HTTP clients that the web service clients share between calls.
 */
public class HttpClientUtils {
    /**
     * Connections per host and in all that one client keeps open for reuse.
     */
    private static final int MAX_CONNECTIONS = 20;

    /**
     * A client whose connection manager is safe for several threads at once and keeps its
     * connections open between calls.
     */
    public static HttpClient createHttpClient() {
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = connectionManager.getParams();
        params.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS);
        // The total and per-host limits are equal, so one host may take all 20 connections; a 21st
        // concurrent request waits until a connection is released.
        params.setMaxTotalConnections(MAX_CONNECTIONS);
        return new HttpClient(connectionManager);
    }
}
