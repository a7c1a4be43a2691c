/*
 * Stand-in for the host's engine event queue: work for the MATLAB thread whose result may also be
 * handed to the Swing event thread.
 */
package com.mathworks.jmi.mdt;

import java.util.concurrent.Callable;

public interface MatlabCallable extends Callable<Object> {
    void callOnEdt(Object result, boolean failed);
}
