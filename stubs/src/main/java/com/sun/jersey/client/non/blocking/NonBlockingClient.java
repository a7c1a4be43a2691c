/*
 * Stand-in for the Jersey contribs non-blocking client (not on Maven Central): a Jersey client
 * whose asynchronous calls run on the executor that the configuration names.
 */
package com.sun.jersey.client.non.blocking;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;

import java.util.concurrent.ExecutorService;

public class NonBlockingClient extends Client {

    public NonBlockingClient(final NonBlockingClientHandler handler, final ClientConfig config) {
        super(handler, config);
        final Object executor = config.getProperty("com.sun.jersey.impl.client.non.blocking.executorService");
        if (executor instanceof ExecutorService) {
            setExecutorService((ExecutorService) executor);
        }
    }
}
