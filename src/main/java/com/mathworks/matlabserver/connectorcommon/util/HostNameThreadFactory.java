package com.mathworks.matlabserver.connectorcommon.util;

import java.util.concurrent.ThreadFactory;

/**
 * The daemon thread of a host name lookup, so that a lookup that hangs keeps no one waiting past
 * its time out and does not keep MATLAB from exiting.
 */
class HostNameThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "HostNameRetriever");
        thread.setDaemon(true);
        return thread;
    }
}
