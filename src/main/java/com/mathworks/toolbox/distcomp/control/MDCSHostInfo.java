/*
 * Snapshot of one host's system architecture, processor count and host addresses, built either
 * from given values or by querying the local machine. The fields are final and never reassigned
 * after construction.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.ProcessorUtil;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;

import java.util.Arrays;

public final class MDCSHostInfo {
    
    /**
     * Queries the network, processor and architecture helpers on every call, without caching, and
     * passes the three results to the constructor.
     */
    public static MDCSHostInfo forLocalHost()  {
        final String[] hostAddresses = LocalNetworkInfo.findAllHostAddresses();
        final Integer numberOfProcessors = ProcessorUtil.getNumberOfProcessors();
        final SystemArchitecture systemArchitecture = SystemArchitecture.forLocalHost();
        return new MDCSHostInfo(systemArchitecture, numberOfProcessors, hostAddresses);
    }
    
    private final String[] fHostAddresses;
    private final Integer fNumberOfProcessors;
    private final SystemArchitecture fSystemArchitecture;
    
    /**
     * The address array is stored as given, so the caller's later changes to it show through
     * getHostAddresses.
     */
    public MDCSHostInfo(SystemArchitecture hostArch, Integer numberOfProcessors, String[] hostAddresses) {
        fNumberOfProcessors = numberOfProcessors;
        fSystemArchitecture = hostArch;
        fHostAddresses = hostAddresses;
    }
    
    /**
     * Returns a copy so callers cannot alter the stored array, and throws NullPointerException if
     * it was built with null addresses.
     */
    public String[] getHostAddresses() {
        return Arrays.copyOf(fHostAddresses, fHostAddresses.length);
    }
    
    public Integer getNumberOfProcessors() {
        return fNumberOfProcessors;
    }
    
    public SystemArchitecture getSystemArchitecture() {
        return fSystemArchitecture;
    }
    
}
