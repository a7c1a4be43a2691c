package com.mathworks.toolbox.distcomp.util;

/**
 * Accessor provides an interface to access the MJS
 */
public interface Accessor {
    /**
     * Get all of the ML workers
     * 
     * @return array of worker object handles
     */
    public Object[] getMLWorkers(String api2) throws AccessorException;
    
    /**
     * Get all of the job managers
     * 
     * @return array of manager object handles
     */
    public Object[] getJobManagers(String api2) throws AccessorException;
}
