package com.mathworks.toolbox.distcomp.pmode;

/**
 * Used to notify session of the workers increased or released.
 * 
 * 
 */
public interface SessionWorkerNotifier {
    /**
     * Reports an increase in the number of workers held, paired with notifyReleasedWorkers.
     */
    void notifyAcquiredWorkers(int numWorkersReserved);

    void notifyReleasedWorkers(int numReleasedWorkers);
}
