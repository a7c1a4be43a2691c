package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

/**
 * Exception thrown when a remote <code>Command</code> fails to be executed.
 */
public abstract class CommandExecutionException extends RemoteExecutionException {
    /**
     * Kept so subclasses can name the failing host in their messages.
     */
    private final String fHostName;

    public CommandExecutionException(final String hostName, final Throwable cause) {
        super(cause);
        fHostName = hostName;
    }

    protected String getHostName() {
        return fHostName;
    }
}
