package com.mathworks.matlabserver.common.transport.rmi;

import java.rmi.registry.Registry;

/**
 * This interface contains just some helper methods that get RMI registry
 * information. It is used as a clean interface that hides the implementation of
 * the {@link RMIRegistryManagerExtended} class.
 */
public interface RMIRegistryManagerInterface 
{

    /** This method returns an Rmi Registry Reference**/
    public Registry getRMIRegistry();
    
    /** This method returns an Rmi Registry Reference with a configurable socket timeout.**/
    public Registry getRMIRegistry(int socketTimeoutMins);

    /**
     * Get the hostname for the registry.
     */
    public String getCanonicalHostName();

    /**
     * This method returns the port being used by the registry.
     */
    public int getPort();
}
