package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.util.PlatformInfo;

/**
 * Indicates the startup of a pm.Client succeeded.
 *
 * <p>Contains a '64-bit' flag which indicates whether or not MATLAB
 * was started in 64-bit mode.</p>
 *
 */

class ClientStartupSucceeded implements StartupSucceeded {
    
    /**
     * Changing this makes previously serialized instances incompatible.
     */
    private static final long serialVersionUID = 483711060780630213L;

    
    // The flag - true if MATLAB was started in 64-bit mode.
    private boolean fIs64Bit;
    
    
    /**
     * Creates a status object indicating startup has succeeded, and also providing
     * the information as to whether or not this startup was 64-bit.  The latter
     * is queried inside the constructor.
     *
     */
    
    public ClientStartupSucceeded() {
        // Read in the process that builds the object, so the value reflects that process and
        // travels with the object.
        fIs64Bit = PlatformInfo.is64Bit();
    }
    
    
    /**
     * Calling this method will indicate whether or not MATLAB was
     * started in 64-bit mode.
     */
    public boolean supports64Bit() {
        return fIs64Bit;
    }
}
