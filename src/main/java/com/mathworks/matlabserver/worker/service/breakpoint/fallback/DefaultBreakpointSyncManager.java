/*
 * A BreakpointSyncManager that does nothing but log: initialize has no work, and each
 * synchronization only writes a fine-level line.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.fallback;

import com.mathworks.matlabserver.worker.desktopservices.BreakpointSyncManager;

import java.util.logging.Logger;

/**
 * The breakpoint synchronization of a MATLAB release that has no breakpoint service of its own:
 * there is nothing to keep in step, so a file's breakpoints are left as they are.
 */
public class DefaultBreakpointSyncManager implements BreakpointSyncManager<Object> {
    private static final Logger logger = Logger.getLogger(DefaultBreakpointSyncManager.class.getName());

    @Override
    public void initialize() {
    }

    @Override
    public void synchronizeBreakpoints(Object breakpoints) {
        // The breakpoints are only turned into text for the log line; nothing is changed or
        // stored.
        logger.fine("No breakpoint service to synchronize " + breakpoints + " with");
    }
}
