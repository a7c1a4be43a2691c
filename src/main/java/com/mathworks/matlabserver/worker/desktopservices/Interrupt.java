package com.mathworks.matlabserver.worker.desktopservices;

/**
 * Interface to access the Interrupt service.
 *
 */
public interface Interrupt {
    /**
     * This takes no arguments, so a caller cannot name what should be interrupted.
     */
    public void interrupt();
}
