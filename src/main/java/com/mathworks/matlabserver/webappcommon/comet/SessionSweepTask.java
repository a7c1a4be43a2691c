/*
 * A timer task that asks a BayeuxServerHack to sweep its sessions each time the timer fires.
 */
package com.mathworks.matlabserver.webappcommon.comet;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The timer task that sweeps the sessions of a {@link BayeuxServerHack}. It shares the server's
 * timer, so a failed sweep is logged rather than thrown, which would end the timer.
 */
class SessionSweepTask extends TimerTask {
    private static final Logger logger = Logger.getLogger(SessionSweepTask.class.getName());

    /**
     * The server whose sessions are swept; the task holds it for its whole life.
     */
    private final BayeuxServerHack bayeuxServer;

    SessionSweepTask(BayeuxServerHack bayeuxServer) {
        this.bayeuxServer = bayeuxServer;
    }

    @Override
    public void run() {
        try {
            // Any Exception from the sweep is caught so that later runs of the timer still happen;
            // Errors are not caught and still propagate.
            bayeuxServer.sweepSessions();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to sweep the Comet sessions", e);
        }
    }
}
