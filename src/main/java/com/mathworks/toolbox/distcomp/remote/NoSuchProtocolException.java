package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception to be thrown when a named protocol does not exist.
 */
@SuppressWarnings("serial")
public final class NoSuchProtocolException extends RemoteExecutionException {
    private final BaseMsgID fBaseMsgID;

    /**
     * Create an exception explaining that the named protocol could not be
     * found.
     * @param protocolProvider the named protocol
     */
    public NoSuchProtocolException(final String protocolProvider) {
        super();
        // The message holds only the given provider name; both getters return this same object.
        fBaseMsgID = new remote.NoSuchProtocol(protocolProvider);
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
