package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.util.List;

/**
 * CommandLine allows the use of a remote service to execute a command on a host.
 */
public final class CommandLine {
    /**
     * Application entry point to validate the command line arguments, run the
     * command requested and handle top level exceptions.
     * 
     * @param args
     *            The arguments passed from the command line.
     */
    public static void main(final String args[]) {
        // Runs first, so nothing logged later goes to the parent handlers.
        setupLogging();
        final FactoryRegistry commandFactoryRegistry = new FactoryRegistry();
        commandFactoryRegistry.registerDefaultCommandFactories();

        final ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.addDefaultResourceBundle();
        try {
            // The exit status is 0 when all hosts succeed, 1 when none are dispatched, 2 when none
            // succeed and 3 for partial success.
            System.exit(parseAndExecute(args, commandFactoryRegistry,
                    resourceHandler));
        } catch (final CommandLineCanceledException e) {
            // Cancellation exits with -1 and prints no trace.
            System.exit(-1);
        } catch (final I18nInternalStateException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    /**
     * Parse and Execute the command line arguments.
     * 
     * @param args
     *            The command line arguments
     * @param commandFactoryRegistry
     *            The registered command factories
     * @param resourceHandler
     *            The resource handler to use for internationalisation
     * @return exit_status
     */
    public static int parseAndExecute(final String[] args,
            final FactoryRegistry commandFactoryRegistry,
            final ResourceHandler resourceHandler) {
        final CommandLineParser commandLineParser = new CommandLineParser(args,
                commandFactoryRegistry, resourceHandler);
        final CommandSpecifier commandSpecifier = commandLineParser
                .getCommandSpecifier();
        final List<String> hostnames = commandLineParser.getHostnames();

        // In quiet mode nothing is prompted, and a null protocol leaves the executor to pick the
        // recommended protocol for each host.
        if (!commandLineParser.isQuiet()) {
            final UserPrompt userPrompt = new UserPrompt(resourceHandler);
            if (commandSpecifier.getProtocol() == null) {
                commandSpecifier.setProtocol(userPrompt
                        .promptForProtocol(commandSpecifier.getCommand()
                                .getClass()));
            }
            // Runs after the protocol is set on the specifier, so the prompt sees the chosen
            // protocol.
            userPrompt.promptForParameters(commandSpecifier);
        }
        if (commandSpecifier.getProtocol() != null) {
            Logger.LOGGER.fine("CommandExecutor.protocol: "
                    + commandSpecifier.getProtocol().getProtocolName());
        }
        Logger.LOGGER.fine("CommandExecutor.protocolMap:\n"
                + commandSpecifier.getProtocolParameterMap().toString());
        final CommandExecutor commandExecutor = new CommandExecutor();
        return commandExecutor.execute(commandSpecifier.getCommand(),
                commandSpecifier.getProtocolParameterMap(), hostnames,
                commandSpecifier.getProtocol());
    }

    /**
     * Setup the logging for the remote execution commandline.
     */
    public static void setupLogging() {
        // Turn off logging to parent handlers.
        Logger.LOGGER.setUseParentHandlers(false);
    }
}
