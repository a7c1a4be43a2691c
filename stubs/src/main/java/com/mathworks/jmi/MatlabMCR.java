/*
 * Stand-in for the host's handle on the running language runtime of this process.
 */
package com.mathworks.jmi;

public final class MatlabMCR {

    MatlabMCR() {
    }
}
