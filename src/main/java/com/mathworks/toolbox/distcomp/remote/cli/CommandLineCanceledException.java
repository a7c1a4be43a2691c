package com.mathworks.toolbox.distcomp.remote.cli;

/**
 * Exception thrown when the operation was canceled by the user.
 */
public final class CommandLineCanceledException extends RuntimeException {
    /**
     * Unchecked, so it needs no throws clauses on the way up; main turns it into exit status -1.
     */
    CommandLineCanceledException(final String message) {
        super(message);
    }
}
