/*
 * Stand-in for the host's engine interface: told the result of an asynchronous engine call.
 */
package com.mathworks.jmi;

public interface MatlabListener {
    void matlabEvent(Object result);
}
