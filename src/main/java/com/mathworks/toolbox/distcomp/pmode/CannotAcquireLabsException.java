/*
 * Checked exception for labs that stay unavailable; its message gives the wait in milliseconds, so
 * 5000 gives "within 5000 ms".
 */
package com.mathworks.toolbox.distcomp.pmode;

/**
 * The labs stayed held by another language construct for the whole of the wait.
 */
public class CannotAcquireLabsException extends Exception {
    private static final long serialVersionUID = 1L;

    public CannotAcquireLabsException(final long timeoutMillis) {
        super("The labs could not be acquired within " + timeoutMillis + " ms");
    }
}
