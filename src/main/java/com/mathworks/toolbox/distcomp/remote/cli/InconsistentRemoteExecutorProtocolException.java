/*
 * Builds the error reported when the remote executor gives invalid output for a command, whose
 * message ID carries the command, the host and the text of the cause.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/** 
 * An exception to be thrown when the remote executor returns invalid
 * output when executing a specific command. 
 */
public final class InconsistentRemoteExecutorProtocolException
    extends CommandExecutionException {
    
    private final String fCommand;
    
    InconsistentRemoteExecutorProtocolException(final String command, 
                                                final String hostName,
                                                final Throwable cause) {
        super(hostName, cause);
        fCommand = command;
    }

	/**
	 * The plain and localized builders differ only in which text of the cause they embed; both
	 * dereference getCause(), so a non-null cause must be passed in.
	 */
	@Override
	protected BaseMsgID getFilledMessage() {
		return new remote.InconsistentRemoteExecutorProtocol(fCommand, getHostName(), getCause().getMessage());
	}

	@Override
	protected BaseMsgID getFilledLocalizedMessage() {
		return new remote.InconsistentRemoteExecutorProtocol(fCommand, getHostName(), getCause().getLocalizedMessage());
	}
    
	
}
