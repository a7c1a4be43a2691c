package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * A failed operation on the MDCS remote execution service of a remote Windows host. It carries the
 * diagnosed service control error: the one of the service control exception that caused it, or
 * the one given where no service control call failed.
 */
public abstract class RemoteMDCEOperationException extends WindowsRemoteExecutionException {

    private final WindowsServiceControlError fError;

    RemoteMDCEOperationException(final String remoteHostName, final WindowsMDCSOperation operation, final WindowsServiceControlException e) {
        super(remoteHostName, operation, e);
        fError = e.getError();
    }

    RemoteMDCEOperationException(final String remoteHostName, final WindowsMDCSOperation operation, final WindowsServiceControlError error) {
        super(remoteHostName, operation);
        fError = error;
    }

    public WindowsServiceControlError getError() {
        return fError;
    }

    /**
     * The message names the operation, the host and the error.
     */
    protected BaseMsgID getErrorBasedBaseMsgID() {
        return new remote.RemoteMDCEOperationFailed(getMDCSOperation(), getRemoteHostName(), fError.toString());
    }
}
