package com.mathworks.matlabserver.workercommon.util;

import com.mathworks.jmi.NativeMatlab;

/**
 * Helper class for doing thread checks on whether the current thread is the MATLAB thread or not.
 * This has a boolean flag to disable/enable these assertions.
 *
 */
public class ConcurrencyCheck {
    private boolean enabled;
 
    /**
     * Created eagerly and shared by all callers, so the enabled flag applies to the whole process.
     */
    private static final ConcurrencyCheck INSTANCE = new ConcurrencyCheck();
    
    private ConcurrencyCheck() {
        // Enabled by default. 
        enabled = true; 
    }
    
    public static ConcurrencyCheck getInstance() {
        return INSTANCE;
    }
    
    /**
     * While disabled, both checks do nothing.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
    }
    
    public boolean isEnable() {
        return enabled;
    }
 
    /**
     * Check if the current thread is the MATLAB thread
     */
    public void checkIsMatlabThread() {
        if (enabled && !NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("Error: Must be called on the MATLAB thread");            
        }
    }
    
    /**
     * Check if the current thread is not the MATLAB thread.
     */
    public void checkIsNotMatlabThread() {
        // Used to stop blocking waits on the MATLAB thread, which the waiting code needs free to
        // run its dispatched work.
        if (enabled && NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("Error: Do not call on the MATLAB Thread");            
        }
    }
}
