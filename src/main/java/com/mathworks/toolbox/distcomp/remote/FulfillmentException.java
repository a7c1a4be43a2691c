package com.mathworks.toolbox.distcomp.remote;

/**
 * Base class for remote execution exceptions that occur while trying to fulfill a {@link
 * com.mathworks.toolbox.distcomp.remote.Command}.
 */
public abstract class FulfillmentException extends RemoteExecutionException {

    public FulfillmentException() {
        super();
    }

    /**
     * Used for failures after a command has started. FutureMonitor catches it around
     * Future.awaitEnd.
     */
    public FulfillmentException(final Throwable cause) {
        super(cause);

    }

}
