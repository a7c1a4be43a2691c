package com.mathworks.matlabserver.worker.desktopservices;

/**
 * Interface for breakpoint synchronization.
 *
 * @param <T> Type of breakpoint info to be synchronized
 */
public interface BreakpointSyncManager<T> {

    void initialize();
    /**
     * The form of the breakpoint info is set by the implementation through T.
     */
    void synchronizeBreakpoints(T breakpoints);

}
