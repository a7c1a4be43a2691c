/*
 * Pairs a hostname with its parameter map and gives the pair value equality, so it can act as a
 * key in hash-based collections.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

final class HostInfo
{
    private final String fHostname;
    private final ParameterMap fParameterMap;
    
    HostInfo(String hostname, ParameterMap parameterMap)
    {
        fHostname = hostname;
        fParameterMap = parameterMap;
    }
    
    String getHostname()
    {
        return fHostname;
    }
    
    ParameterMap getParameterMap()
    {
        return fParameterMap;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (obj instanceof HostInfo) {
            HostInfo other = (HostInfo)obj;
            // Both fields must be non-null, or equals and hashCode throw a NullPointerException.
            return this.fHostname.equals(other.getHostname()) && this.fParameterMap.equals(other.getParameterMap());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Equal objects hash alike, since both parts come from the same fields that equals
        // compares.
        return fHostname.hashCode()         * 101 
            +  fParameterMap.hashCode() * 103;
    }
}
