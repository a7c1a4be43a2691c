/*
 * Stand-in for the host engine's error for an evaluation that was interrupted.
 */
package com.mathworks.mvm.exec;

public class MvmInterruptedException extends MvmException {

    private static final long serialVersionUID = 1L;

    public MvmInterruptedException(final String message, final String id) {
        super(message, id);
    }
}
