package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/** 
 * An exception to be thrown when the remote executor returns invalid
 * output when executing a specific command. 
 */
public final class RemoteStreamRedirectShellOutputException
    extends CommandExecutionException {

    RemoteStreamRedirectShellOutputException(final String remoteHost,
                                          final Throwable cause) {
        super(remoteHost, cause);
    }

	@Override
	protected BaseMsgID getFilledMessage() {
		// Needs a cause. The host name and the cause's message fill the ID on every call.
		return new remote.RemoteStreamRedirectShellOutput(getHostName(), getCause().getMessage());
	}

	@Override
	protected BaseMsgID getFilledLocalizedMessage() {
		return new remote.RemoteStreamRedirectShellOutput(getHostName(), getCause().getLocalizedMessage());
	}
    
	
}
