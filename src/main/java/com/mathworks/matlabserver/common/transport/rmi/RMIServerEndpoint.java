/*
 * Immutable bundle of the remote object, the port to export it on and the registry name to bind it
 * under.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import java.rmi.Remote;

/**
 * A simple container class that bundles together remote object and 
 * corresponding lookup name.
 */
public class RMIServerEndpoint 
{
    private final int remoteObjPort;
    private final Remote remoteObj;
    private final String lookupName;
    
    public RMIServerEndpoint(final int remoteObjPort, final Remote remoteObj, final String lookupName)
    {
        this.remoteObjPort = remoteObjPort;
        this.remoteObj = remoteObj;
        this.lookupName = lookupName;
    }

    public boolean isValid()
    {
        // Requires a non-empty name, a non-null object and a port above zero; an endpoint with
        // port 0, as the bootstrap classes build, reports false.
        return  ((lookupName != null) && (lookupName.length() > 0)) &&
                (remoteObj != null) &&  (remoteObjPort > 0);
    }
    
    public int getRemoteObjPort()
    {
        return this.remoteObjPort;
    }
    
    public Remote getRemoteObj()
    {
        return this.remoteObj;
    }
    
    public String getLookupName()
    {
        return this.lookupName;
    }
}
