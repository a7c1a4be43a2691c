package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * Exception to be thrown when a command cannot be submitted because a matching
 * protocol cannot be found.
 */
@SuppressWarnings("serial")
public final class NoMatchingProtocolException extends RemoteExecutionException {
    private final BaseMsgID fBaseMsgID;

    /**
     * Create an exception explaining that the broker does not support
     * submission of the given command.  Existing protocols will be listed in
     * the exception's message.
     * @param command the class which could not be submitted.
     */
    public NoMatchingProtocolException(final Class<? extends Command> command) {
        // Get the command class name.
        final String className = command.getName();
        // Get the list of protocol classes.
        final String protocols = ProtocolProvider.getInterfacesAndClasses(command).toString();

        // The protocol list is computed once, when the exception is built. A null command throws
        // NullPointerException at getName.
        fBaseMsgID = new remote.NoMatchingProtocol(className, protocols);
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
