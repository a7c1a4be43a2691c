package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Creates connections and puts them into a {@link LeaseMonitor}.
 * 
 */
public interface LeaseMonitorFactory<T extends LeasableConnection> {
    
    /**
     * Create a new {@link LeaseMonitor}.
     * 
     * @param hostname identifies the resource to which the connection is made.
     * @param parameterMap connection properties
     * @param source must be provided to support disconnection and reclaiming
     * @throws DispatchException if connection cannot be made
     * @return a fully initialised {@link LeaseMonitor}.
     */
    public LeaseMonitor<T> newLeaseMonitor(String hostname,ParameterMap parameterMap,LeaseSource<T> source) throws DispatchException;
    
}
