/*
 * Stops the web server under JettyWebServer.serverLock and waits with join before reading
 * isStopped, so no code holding the same lock can run between the stop and the check.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.Callable;

/**
 * Stops the web server on the server's own thread; true when it has stopped.
 */
class StopServerTask implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
        synchronized (JettyWebServer.serverLock) {
            JettyWebServer.server.stop();
            JettyWebServer.server.join();
            return JettyWebServer.server.isStopped();
        }
    }
}
