/*
 * Marks a shutdown as requested, then stops the web server and logs any failure as a warning.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.util.logging.Level;

/**
 * Stops the web server when MATLAB quits; a start that has not begun yet is not made any more.
 */
class ServerQuitListener implements Runnable {

    @Override
    public void run() {
        // Taking startLock orders the flag change with any code that holds the same lock while it
        // starts the server.
        synchronized (JettyWebServer.startLock) {
            JettyWebServer.shutdownRequested.set(true);
        }
        try {
            JettyWebServer.stop();
        } catch (Exception e) {
            JettyWebServer.logger.log(Level.WARNING, "Failed to stop the web server", e);
        }
    }
}
