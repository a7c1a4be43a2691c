package com.mathworks.toolbox.distcomp.remote;

/**
 * Handle to a {@link Command} that a {@link com.mathworks.toolbox.distcomp.remote.spi.Protocol}
 * has started on a host. The command may be in progress, have failed or have completed.
 */
public interface Future {

    /**
     * Attempts to stop the command.
     */
    void cancel();

    /**
     * @return true while the command has not ended.
     */
    boolean isRunning();

    /**
     * Blocks until the command has ended.
     *
     * @throws InterruptedException if the thread is interrupted while waiting.
     * @throws FulfillmentException if the command could not be carried out.
     */
    void awaitEnd() throws InterruptedException, FulfillmentException;
}
