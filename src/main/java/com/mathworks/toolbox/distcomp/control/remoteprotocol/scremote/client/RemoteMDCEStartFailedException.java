package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;

/**
 * A subclass of {@link RemoteMDCEOperationException} marking a failure to start
 * an MDCS remote execution service on a remote host.
 *
 */
public final class RemoteMDCEStartFailedException extends RemoteMDCEOperationException {

    /**
     * Computed after the super constructor has stored the START operation and the cause, and
     * returned unchanged by both overrides below.
     */
    private final BaseMsgID fBaseMsgID = getErrorBasedBaseMsgID();

    RemoteMDCEStartFailedException(final String remoteHostName, final WindowsServiceControlException e) {
        super(remoteHostName, WindowsMDCSOperation.START, e);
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
