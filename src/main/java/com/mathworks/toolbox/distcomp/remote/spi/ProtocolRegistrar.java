/*
 * Lets protocol providers register extra protocols for a command class. The call goes straight to
 * the ProtocolProvider singleton, and the class itself has no state.
 */
package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;

/**
 * Lets the providers of further protocols make them available to the remote execution layer.
 */
public final class ProtocolRegistrar {

    /**
     * Only the static method is used, so the class is never instantiated.
     */
    private ProtocolRegistrar() {
    }

    /**
     * Registers a {@link Protocol} for a {@link Command}, ahead of those registered before it.
     *
     * @param commandClass  {@link Class} implementing the {@link Command}.
     * @param protocolClass {@link Class} implementing the {@link Protocol}.
     */
    public static void registerProtocol(final Class<? extends Command> commandClass,
                                        final Class<? extends Protocol> protocolClass) {
        ProtocolProvider.getInstance().registerProtocol(commandClass, protocolClass);
    }
}
