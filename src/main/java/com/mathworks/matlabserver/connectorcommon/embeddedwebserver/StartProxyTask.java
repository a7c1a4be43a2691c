/*
 * A Callable that passes its two ports to MobileProxyServer.restartProxy and returns that call's
 * result. This lets the restart run on an executor, with its outcome read from the Future.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.Callable;

/**
 * (Re)starts the proxy from the listen port to the target port on localhost.
 */
class StartProxyTask implements Callable<Boolean> {
    private final int listenPort;
    private final int targetPort;

    StartProxyTask(int listenPort, int targetPort) {
        this.listenPort = listenPort;
        this.targetPort = targetPort;
    }

    @Override
    public Boolean call() {
        return MobileProxyServer.restartProxy(listenPort, targetPort);
    }
}
