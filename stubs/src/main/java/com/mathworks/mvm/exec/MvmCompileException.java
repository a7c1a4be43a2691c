/*
 * Stand-in for the host engine's error for code that does not parse.
 */
package com.mathworks.mvm.exec;

public class MvmCompileException extends MvmException {

    private static final long serialVersionUID = 1L;

    public MvmCompileException(final String message, final String id) {
        super(message, id);
    }
}
