package com.mathworks.toolbox.distcomp.remote;

/**
 * Base class for remote execution exceptions that occur while trying to dispatch a {@link
 * com.mathworks.toolbox.distcomp.remote.Command}.
 */
public abstract class DispatchException extends RemoteExecutionException {

    /**
     * Used for failures while starting a command. FutureMonitor catches it around
     * Protocol.execute.
     */
    public DispatchException(final Throwable cause) {
        super(cause);
    }

    public DispatchException() {
        super();
    }

}
