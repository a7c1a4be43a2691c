/*
 * Stand-in for the host's engine interface: marks exceptions whose message the engine shows as a
 * MATLAB error.
 */
package com.mathworks.jmi;

public interface MatlabErrorException {
    String getMessage();
}
