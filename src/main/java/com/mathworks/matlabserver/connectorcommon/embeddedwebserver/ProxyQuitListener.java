/*
 * Stops the mobile proxy server, catching any exception and logging it as a warning so that it
 * does not escape to whoever runs this listener.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.logging.Level;

/**
 * Stops the mobile proxy server when MATLAB quits.
 */
class ProxyQuitListener implements Runnable {

    @Override
    public void run() {
        try {
            MobileProxyServer.stop();
        } catch (Exception e) {
            MobileProxyServer.logger.log(Level.WARNING, "Failed to stop the mobile proxy server", e);
        }
    }
}
