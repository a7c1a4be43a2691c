package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception thrown when waiting for a remote command to end fails on a host.
 */
public final class AwaitCommandEndException extends CommandExecutionException {

    AwaitCommandEndException(final String hostName, final Throwable cause) {
        super(hostName, cause);
    }

    /**
     * The cause's message is embedded here, so the constructor must be given a non-null cause.
     */
    protected BaseMsgID getFilledMessage() {
        return new remote.AwaitCommandEnd(getHostName(), getCause().getMessage());
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return new remote.AwaitCommandEnd(getHostName(), getCause().getLocalizedMessage());
    }
}
