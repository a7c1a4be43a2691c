/*
 * Maps each command type to the factory that reports it, in a LinkedHashMap so the types keep the
 * order in which they were registered. Registering a second factory of the same type replaces the
 * first, and because the map is a LinkedHashMap the type keeps its original position.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The {@link CommandFactory CommandFactories} that the command line can create commands with, by
 * command type.
 */
public final class FactoryRegistry {

    private final Map<String, CommandFactory<?>> fFactoriesByType = new LinkedHashMap<String, CommandFactory<?>>();

    /**
     * Registers the factories of shell, copy and tunnel commands.
     */
    public void registerDefaultCommandFactories() {
        // Registration order is shell, copy, tunnel, and getCommandTypes reports the types in that
        // order.
        registerCommandFactory(new ShellCommandFactory());
        registerCommandFactory(new CopyCommandFactory());
        registerCommandFactory(new TunnelCommandFactory());
    }

    /**
     * Registers a factory under its command type, in place of any registered under that type
     * before.
     */
    public void registerCommandFactory(final CommandFactory<?> factory) {
        fFactoriesByType.put(factory.getCommandType(), factory);
    }

    /**
     * @return the factory of the given command type, or null if there is none.
     */
    CommandFactory<?> getCommandFactory(final String commandType) {
        return fFactoriesByType.get(commandType);
    }

    /**
     * @return the registered command types, in the order registered.
     */
    Set<String> getCommandTypes() {
        // The set is a live view of the map, so it reflects later registrations.
        return fFactoriesByType.keySet();
    }
}
