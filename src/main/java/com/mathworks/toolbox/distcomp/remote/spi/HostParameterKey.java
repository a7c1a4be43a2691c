package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * A host parameter set is a key to connections to a host.
 * Equality is not specified but by contract {@link #equals(java.lang.Object) equality} should be
 * consistent with the hostname and parameter map.
 * 
 */
public interface HostParameterKey {
    
    /**
     * Identifies a resource on which a command may be executed.
     * 
     * @return the identity of the resource on which a command may be executed.
     */
    public String getHostname();
    
    /**
     * Returns the parameter map needed for connections.
     * 
     * @return the parameter map needed for connections.
     */
    public ParameterMap getParameterMap();

}
