/*
 * Stand-in for the Jersey contribs non-blocking client handler (not on Maven Central): requests
 * go over HttpURLConnection; the client's executor makes its asynchronous calls.
 */
package com.sun.jersey.client.non.blocking;

import com.sun.jersey.api.client.ClientHandler;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

public class NonBlockingClientHandler implements ClientHandler {

    private final URLConnectionClientHandler connectionHandler = new URLConnectionClientHandler();

    /**
     * The configuration is not read; the contribs handler builds its asynchronous HTTP client from
     * it.
     */
    public NonBlockingClientHandler(final ClientConfig config) {
    }

    @Override
    public ClientResponse handle(final ClientRequest request) {
        return connectionHandler.handle(request);
    }
}
