package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * The types of jobs shown in the job monitor. This type enumeration is
 * used to identify job type in the model instead of using strings.
 *
 */
public enum JobType {
    
    /** The job type if type could not be identified */
    UNKNOWN,
    
    /** Independent job */
    INDEPENDENT_JOB,
    
    /** Batch job on a script */
    BATCH_JOB_ON_SCRIPT,
    
    /** Batch job on a function */
    BATCH_JOB_ON_FUNCTION,

    /** Communicating pool job */
    COMMUNICATING_POOL_JOB,
    
    /** Communicating spmd job */
    COMMUNICATING_SPMD_JOB,
    
    /** Concurrent job */
    CONCURRENT_JOB,
    
    /** MATLAB pool */
    MATLABPOOL,
    
    /** The current interactive MATLAB pool */
    CURRENT_INTERACTIVE_MATLABPOOL;
    
}
