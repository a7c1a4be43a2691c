package com.mathworks.toolbox.distcomp.local;

/**
 * Local scheduler specific but shared (i.e. used by more than one class)
 * constants to do with Local Scheduler.
 */
public class LocalConstants {

    /** The time we should wait for a parallel job to complete in the finish call. */
    public static final long sPARALLEL_JOB_FINISH_TIMEOUT = 60; 
    
    /** The time we should wait for a parallel job to enter its running state. */
    public static final long sPARALLEL_JOB_CHECK_TIMEOUT = 5; 
    
    /** The time a thread in a pool can be idle before it is terminated */
    public static final long sLOCAL_THREAD_LIFETIME = 5;
    
    /** The maximum number of parallel licenses available */
    public static final int sMAX_AVAILABLE_LICENSES = 512;
    
    /** The maximum number of workers to be offered by a local scheduler */
    public static final int sMAX_NUMBER_OF_WORKERS = 512;
    
    /** How long to wait between process creation retries **/
    public static final int sPROCESS_RETRY_INTERVAL = 500;

    /** How many times to try to create a process **/
    public static final int sNUMBER_OF_PROCESS_RETRIES = 5;
    
    /** The total number of seconds we allow for smpd startup. */
    public static final long sSMPD_STARTUP_TIMEOUT_SEC = 120;
    
}
