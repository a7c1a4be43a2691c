package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.util.Set;

/**
 * Exception to be thrown when a command cannot be submitted because a matching
 * protocol (but no matching protocol option) is found.
 */
@SuppressWarnings("serial")
public final class NoMatchingProtocolOptionsException extends RemoteExecutionException {
    private final BaseMsgID fBaseMsgID;

    /**
     * Create an exception explaining that the broker does not support
     * submission of the given command.  Existing protocols will be listed in
     * the exception's message.
     * @param command the class which could not be submitted.
     * @param protocols the protocols listed in the message.
     */
    NoMatchingProtocolOptionsException(final Class<? extends Command> command, 
                                       final Set<Class<? extends Command>> protocols) {
        // The constructor is package-private, so only code in this package can raise this
        // exception.
        super();
        // Get the command class name.
        final String className = command.getName();
        // The set is formatted by its own toString, so order follows its iterator. A null command
        // or set throws NullPointerException.
        fBaseMsgID = new remote.NoMatchingProtocolOptions(className, protocols.toString());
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
