package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * Interface for any lease-able object that needs to connect/disconnect.
 * 
 * See {@link Lease} for how to work with lease-able connection types.
 * 
 */
public interface LeasableConnection {
    
    /**
     * Establish connection.
     *
     * @throws DispatchException if connection cannot be established.
     *
     * After connecting the connection object must be disconnected. See {@link #disconnect}
     */
    public void connect() throws DispatchException;
    
    /**
     * Is the connection object currently connected?
     * 
     * @return <code>true</code> if connected, <code>false</code> otherwise.
     */
    public boolean isConnected();
    
    /**
     * Disconnect a connected object.
     */
    public void disconnect();
    
}
