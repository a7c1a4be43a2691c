package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failure to stop
 * an MDCS remote execution service on a remote host.
 *
 */
public final class RemoteMDCEStopFailedException extends RemoteMDCEOperationException {

    /**
     * Computed after the super constructor has stored the STOP operation and the cause, and
     * returned unchanged by both overrides below.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCEStopFailedException(final String remoteHostName, final WindowsServiceControlException e) {
        super(remoteHostName, WindowsMDCSOperation.STOP, e);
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
