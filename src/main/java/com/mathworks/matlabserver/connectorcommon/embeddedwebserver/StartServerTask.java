/*
 * A Callable that runs JettyWebServer.startServer and returns its result, so that the start runs
 * on whatever executor it is submitted to.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.Callable;

/**
 * Starts the web server on the server's own thread; true when it runs.
 */
class StartServerTask implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
        return JettyWebServer.startServer();
    }
}
