/*
 * Base exception for a failed install, start, stop or uninstall on a remote Windows host. It
 * records the service-control error, taken either from a caught exception or passed in directly.
 * Subclasses build their message from that error.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * A failed operation on the remote execution service of a Windows host, for the
 * {@link WindowsServiceControlError} that the service control reported.
 */
public abstract class RemoteMDCEOperationException extends WindowsRemoteExecutionException {

    private final WindowsServiceControlError fError;

    RemoteMDCEOperationException(final String remoteHostName, final WindowsMDCSOperation operation,
                                 final WindowsServiceControlException e) {
        super(remoteHostName, operation, e);
        // The error comes from the caught exception, so the exception must be non-null here.
        fError = e.getError();
    }

    RemoteMDCEOperationException(final String remoteHostName, final WindowsMDCSOperation operation,
                                 final WindowsServiceControlError error) {
        super(remoteHostName, operation);
        fError = error;
    }

    /**
     * @return the message naming the operation, the host and the error.
     */
    protected BaseMsgID getErrorBasedBaseMsgID() {
        // Reads fError, so it must only be called once the constructor has set that field.
        // Subclass field initializers meet this, because they run after this constructor.
        return new remote.RemoteMDCEOperation(getMDCSOperation(), getRemoteHostName(), fError.toString());
    }
}
