package com.mathworks.matlabserver.worker.desktopservices;

/**
 * Interface to access the Exit service.
 *
 */
public interface Exit {

    public void exit();

    /**
     * The process id is returned as a plain int.
     */
    public int getMatlabRestartPid();
}
