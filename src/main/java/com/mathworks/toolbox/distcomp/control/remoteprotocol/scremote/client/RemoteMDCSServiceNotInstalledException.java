package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failed
 * operation on an MDCS remote execution service on a remote host, because the
 * service is not (or no longer) installed there.
 *
 */
public final class RemoteMDCSServiceNotInstalledException extends RemoteMDCEOperationException {

    /**
     * Computed once, after the super constructor has stored the operation and the cause; the plain
     * and localized messages share it.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCSServiceNotInstalledException(final String remoteHostName, final WindowsServiceControlException e) {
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
