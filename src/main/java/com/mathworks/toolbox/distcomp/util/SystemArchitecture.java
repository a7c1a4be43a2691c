/*
 * Maps each supported platform to its architecture string and Windows flag; fromString parses that
 * string back and forLocalHost detects the running host, and both throw an unchecked exception
 * when nothing matches.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.PlatformInfo;

// CHECKSTYLE:OFF
public enum SystemArchitecture
{
    WIN32("win32", true),
    WIN64("win64", true),
    GLNX64("glnxa64", false),
    GLNX86("glnx86", false),
    MACI("maci", false),
    MACI64("maci64", false);
    // CHECKSTYLE:ON
    
    private final boolean fWindows;
    
    private final String fArch;
    
    SystemArchitecture(String arch, boolean windows)
    {
        fArch = arch;
        fWindows = windows;
    }
    
    public boolean isWindows()
    {
        return fWindows;
    }
    
    /**
     * The architecture string returned here is what fromString compares against, so changing it
     * changes which strings parse.
     */
    @Override
    public String toString()
    {
        return fArch;
    }
    
    public static SystemArchitecture fromString(String architecture)
    {
        // Linear, case-sensitive scan over all constants; "glnxa64" returns GLNX64, while
        // "GLNXA64" or null matches nothing and reaches the exception.
        for (SystemArchitecture a : values()) {
            if (a.toString().equals(architecture)) {
                return a;
            }
        }
        
        throw new UnknownSystemArchitectureException("Unknown architecture " + architecture);
    }

    public static SystemArchitecture forLocalHost()
    {
        // Tests Windows, then Linux, then Intel Mac; within each family the 64-bit test picks
        // between its two constants, and any other platform throws.
        if (PlatformInfo.isWindows()) {
            return PlatformInfo.isWindows64() ? WIN64 : WIN32;
            
        } else if (PlatformInfo.isLinux()) {
            return PlatformInfo.isLinux64() ? GLNX64 : GLNX86;
            
        } else if (PlatformInfo.isIntelMac()) {
            return PlatformInfo.isIntelMac64() ? MACI64 : MACI;
        }

        throw new UnknownSystemArchitectureException("Unknown architecture");
    }
    
    @SuppressWarnings("serial")
    public static class UnknownSystemArchitectureException extends RuntimeException
    {
        UnknownSystemArchitectureException(String message)
        {
            super(message);
        }
    }
}
