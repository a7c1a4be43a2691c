package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * A class returning the current status of the worker connection
 * <p>
 * NOTE: this class is for internal use and not to be used by users directly.
 */

public enum WorkerConnectionStatus {
    /**
     * This state is considered a good state. The worker is
     * registered and connected with the jobmanager.
     */    
    CONNECTED, 
    
    /**
     * The worker has never succeeded in connecting with
     * the jobmanager.
     */
    FAILED2CONNECT, 

    /** 
     * The worker has succeeded in connecting with the
     * jobmanager but then it disconnected.
     */
    LOSTCONNECTION,  
    
    /**
     * The worker is connected with the jobmanager but it
     * is not registered with the jobmanager.
     */
    FAILEDTOREGISTER
}
