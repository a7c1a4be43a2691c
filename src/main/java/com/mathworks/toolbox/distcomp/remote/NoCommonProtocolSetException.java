package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.util.Arrays;
import java.util.Set;

/**
 * Exception to be thrown when the client and broker cannot agree on a
 * submission mechanism.
 */
@SuppressWarnings("serial")
public final class NoCommonProtocolSetException extends RemoteExecutionException {
    private final BaseMsgID fBaseMsgID;

    /**
     * Create an exception explaining that client and broker do not share
     * protocols.
     * @param protocols the protocols listed in the message.
     */
    public NoCommonProtocolSetException(final Set<Class<? extends Command>> protocols) {
        super();
        // The message lists the protocols in the set's iteration order, each shown by its
        // Class.toString, inside brackets.
        fBaseMsgID = new remote.NoCommonProtocolSet(Arrays.toString(protocols.toArray()));
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // Both message getters return the one BaseMsgID built in the constructor.
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
}
