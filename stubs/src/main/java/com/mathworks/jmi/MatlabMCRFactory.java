/*
 * Stand-in for the host's factory of runtime handles: this process runs one runtime.
 */
package com.mathworks.jmi;

public final class MatlabMCRFactory {

    private static final MatlabMCR CURRENT = new MatlabMCR();

    private MatlabMCRFactory() {
    }

    public static MatlabMCR getForCurrentMCR() {
        return CURRENT;
    }
}
