/*
 * Signals that installing the remote execution service on a Windows host failed, with a message
 * built from the install operation, the host and the service-control error.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failure to install the remote
 * execution service on a remote host.
 */
public final class RemoteMDCEInstallationFailedException extends RemoteMDCEOperationException {

    /**
     * Field initializers run after the superclass constructor returns, so the parent's error is
     * already set when this message is built. Both message getters then return this same instance.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCEInstallationFailedException(final String remoteHostName, final WindowsServiceControlException e) {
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
