package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;

/**
 * Not really a Runnable, but a Runnable in the sense that it
 * has a run method that takes one startShutdownEvent as an argument.
 * The implementation should close off all open connections
 * and shutdown all MExecutors.
 *
 */

public interface ClosableSessionConnections {
    /**
     * The shown shutdown handler calls this at most once and logs any RuntimeException it throws.
     */
    void run(SessionShutdownEvent startShutdownEvent);
}
