/*
 * Stand-in for the host's engine: the error that a call into the language raised.
 */
package com.mathworks.jmi;

public class MatlabException extends Exception {
    private static final long serialVersionUID = 1L;

    public MatlabException(final String message) {
        super(message);
    }
}
