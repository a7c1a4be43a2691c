package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.concurrent.ThreadFactory;

/**
 * The thread that starts and stops the web server: a daemon, so that it does not keep MATLAB
 * from exiting.
 */
class ServerThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "JettyWebServer");
        thread.setDaemon(true);
        return thread;
    }
}
