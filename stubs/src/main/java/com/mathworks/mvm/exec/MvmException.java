/*
 * Stand-in for the host engine's error: an error raised by the language engine, with its
 * message identifier.
 */
package com.mathworks.mvm.exec;

public class MvmException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String fID;

    public MvmException(final String message, final String id) {
        super(message);
        fID = id;
    }

    public String getID() {
        return fID;
    }
}
