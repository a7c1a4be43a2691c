package com.mathworks.toolbox.parallel.mapreduce;

public final class EnvironmentManipulation {
    
    private static boolean initialized = false;
    
    /**
     * Synchronized so that concurrent first callers load the library once. Each class in this
     * package keeps its own flag for the same library.
     */
    synchronized
    public static void initializeNativeLibrary() {
        if (!initialized) {
            System.loadLibrary("nativepairsocket");
            initialized = true;
        }
    }
    
    /**
     * Set an environment variable, pushing it into the process environment.
     * 
     * @param variable the name of the variable to set.
     * @param value the value of the variable. 
     */
    public static void setVariable(String variable, String value) {
        // The native method binds only after the library loads, so the load has to come first.
        initializeNativeLibrary();
        doSetVariable(variable, value);
    }

    // --------------------------------------------------------------------
    // Native interface
    // --------------------------------------------------------------------

    // dangerous! only pass us a valid String
    private static native void doSetVariable(String variable, String value);
}
