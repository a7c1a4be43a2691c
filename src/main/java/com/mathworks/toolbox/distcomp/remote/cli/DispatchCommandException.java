/*
 * Describes a failure to start a command on a host. The host name and the cause's message fill one
 * message ID, using the cause's plain message for the plain form and its localized message for the
 * localized form.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * Exception thrown when a command cannot be started on a host.
 */
public final class DispatchCommandException extends CommandExecutionException {

    DispatchCommandException(final String hostName, final DispatchException cause) {
        super(hostName, cause);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return new remote.DispatchCommand(getHostName(), getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new remote.DispatchCommand(getHostName(), getCause().getLocalizedMessage());
    }
}
