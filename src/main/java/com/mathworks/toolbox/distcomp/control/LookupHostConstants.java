/*
 * Holds string markers, compared by value, that tell an explicit lookup host apart from an
 * unspecified one or a request for multicast.
 */
package com.mathworks.toolbox.distcomp.control;

/**
 * A helper class with the various lookup host constant values.
 */
public final class LookupHostConstants
{
    public final static String USE_MULTICAST = "USE_MULTICAST";
    public final static String WORKER_LOOKUP_NOT_SPECIFIED = "WORKER_LOOKUP_NOT_SPECIFIED";
    public final static String JOB_MANAGER_LOOKUP_NOT_SPECIFIED = "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    public final static String MDCE_LOOKUP_NOT_SPECIFIED = "MDCE_LOOKUP_NOT_SPECIFIED";
    
    private LookupHostConstants()
    {
    }
}
