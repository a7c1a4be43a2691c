package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failure to install
 * an MDCS remote execution service on a remote host, because the service is
 * already running there.
 *
 */
public final class RemoteMDCEServiceAlreadyRunningException extends RemoteMDCEOperationException {

    /**
     * Field initializers run after the super constructor returns, so the message ID is computed
     * once, after the host, operation and cause or error have been stored.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCEServiceAlreadyRunningException(final String remoteHostName, final WindowsServiceControlException e) {
        super(remoteHostName, WindowsMDCSOperation.INSTALL, e);
    }

    /**
     * Used where no service control call failed, such as a query showing the service already
     * running, so only an error code is available.
     */
    RemoteMDCEServiceAlreadyRunningException(final String remoteHostName, final WindowsServiceControlError error) {
        super(remoteHostName, WindowsMDCSOperation.INSTALL, error);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
}
