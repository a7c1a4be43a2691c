package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

/**
 * Exception thrown when a remote <code>Command</code> fails to be created by a
 * <code>CommandFactory</code>.
 */
public abstract class CommandCreationException extends RemoteExecutionException {

    /**
     * This form records no cause, so subclasses choose whether one is kept.
     */
    public CommandCreationException() {
    }

    public CommandCreationException(final Throwable cause) {
        super(cause);
    }
}
