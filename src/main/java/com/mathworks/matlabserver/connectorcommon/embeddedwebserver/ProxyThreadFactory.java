package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.ThreadFactory;

/**
 * The daemon thread that starts and stops the mobile proxy server.
 */
class ProxyThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "MobileProxyServer");
        thread.setDaemon(true);
        return thread;
    }
}
