package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failure to install
 * an MDCS remote execution service on a remote host, because the service is
 * already installed there.
 *
 */
public final class RemoteMDCSServiceAlreadyInstalledException extends RemoteMDCEOperationException {

    /**
     * Computed once, after the super constructor has stored the INSTALL operation and the cause;
     * the plain and localized messages share it.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCSServiceAlreadyInstalledException(final String remoteHostName, final WindowsServiceControlException e) {
        super(remoteHostName, WindowsMDCSOperation.INSTALL, e);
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
