/*
 * Stops the proxy server under MobileProxyServer.serverLock and waits with join before reading
 * isStopped, so no code holding the same lock can run between the stop and the check.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.Callable;

/**
 * Stops the proxy server; true when it has stopped.
 */
class StopProxyTask implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
        synchronized (MobileProxyServer.serverLock) {
            MobileProxyServer.proxyServer.stop();
            MobileProxyServer.proxyServer.join();
            return MobileProxyServer.proxyServer.isStopped();
        }
    }
}
