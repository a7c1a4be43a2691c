/*
 * Runs shell commands as the "rsh" protocol by starting the local rsh program as a process.
 * sendAndRun() builds the argument list: the program, then "-l user" when a user name is set, then
 * the free-form options split on whitespace, then the host, then the command's words. It starts
 * that list with ProcessBuilder, in an environment adjusted by the optional LOCAL_ENVIRONMENT
 * parameter, and wraps the process in a ProcessShellFuture. RshParameter defines the two
 * rsh-specific parameters, and RSH_PARAMETERS combines them with the shared shell parameters. A
 * process that cannot be started surfaces as CouldNotStartRshProcessException.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands on a host with the external rsh program.
 */
public final class RshShellSender implements ShellCommandSender {
    /**
     * The optional parameters of the rsh protocol.
     */
    public static class RshParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        /**
         * One persistent key for each of the two parameters below.
         */
        private enum Key implements Parameter.PersistentKey {
            USERNAME, RSH_COMMAND
        }

        /** User's name on the target machine. */
        public static final Parameter<String> USERNAME =
            new RshParameter<String>(Key.USERNAME, false, true, String.class, System.getProperty("user.name"));

        /** The rsh program, "rsh" on the search path by default. */
        public static final Parameter<String> RSH_COMMAND =
            new RshParameter<String>(Key.RSH_COMMAND, false, false, String.class, "rsh");

        /**
         * The flags are passed on in order: whether the parameter is required, then whether to
         * prompt for it.
         */
        private RshParameter(final Parameter.PersistentKey key, final boolean isRequired, final boolean promptFor,
                             final Class<V> valueType, final V defaultValue) {
            super(key, isRequired, promptFor, valueType, defaultValue);
        }

        @Override
        protected String getSimpleName() {
            // Returns "RshParameter" for every parameter of this class.
            return RshParameter.class.getSimpleName();
        }
    }

    /** The full set of {@link Parameter}s supported by the {@link RshShellSender}. */
    private static final ParameterSet RSH_PARAMETERS = new ParameterSet(RshParameter.USERNAME,
        ShellParameter.FREE_FORM_PARAMETERS, ShellParameter.LOCAL_ENVIRONMENT, RshParameter.RSH_COMMAND);

    private static final String PROTOCOL_NAME = "rsh";
    private static final String PROTOCOL_TYPE = "rsh";

    @Override
    public ParameterSet getParameterSet() {
        return RSH_PARAMETERS;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    /**
     * Runs {@code rsh [-l user] [free-form parameters] host word...}. rsh does not pass on the
     * exit status of the remote command, so the future's exit status is that of rsh.
     */
    @Override
    public ProcessShellFuture sendAndRun(final ShellCommand command, final String hostname, final ParameterMap map)
        throws DispatchException {
        // The map is checked against the rsh parameters before any argument is built.
        map.checkParameters(RSH_PARAMETERS);
        final List<String> fullCommand = new ArrayList<String>();
        fullCommand.add(map.getOrSuggest(RshParameter.RSH_COMMAND));
        final String username = map.get(RshParameter.USERNAME);
        // "-l" and the name are added only when get() returns a user name.
        if (username != null) {
            fullCommand.add("-l");
            fullCommand.add(username);
        }
        final String freeForm = map.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeForm != null) {
            // The value is trimmed and split on runs of whitespace, with no quote handling. For
            // example, " -n  -x " gives "-n" and "-x". An empty string splits to [""], which the
            // isEmpty check skips.
            for (final String option : freeForm.trim().split("\\s+")) {
                if (!option.isEmpty()) {
                    fullCommand.add(option);
                }
            }
        }
        // The host comes after all options. The command's words follow as separate arguments, and
        // rsh passes them on to the remote shell.
        fullCommand.add(hostname);
        fullCommand.addAll(command.getCommand());

        final ProcessBuilder processBuilder = new ProcessBuilder(fullCommand);
        final Environment envMap = map.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (envMap != null) {
            // When clearing is asked for, the process sees only the given variables. Otherwise
            // they are added to the inherited environment and replace any with the same name.
            if (envMap.clearBeforeSetting()) {
                processBuilder.environment().clear();
            }
            for (final String key : envMap.keySet()) {
                processBuilder.environment().put(key, envMap.get(key));
            }
        }
        try {
            final Process process = processBuilder.start();
            // The joined string is only for the log and the future; the process itself was started
            // from the list.
            final String commandString = String.join(" ", fullCommand);
            Logger.LOGGER.fine(hostname + " " + commandString + " started");
            return new ProcessShellFuture(process, false, commandString, hostname);
        } catch (IOException e) {
            // The exception keeps the full argument list, from which its message is built.
            throw new CouldNotStartRshProcessException(fullCommand, e);
        }
    }

    @Override
    public Future execute(final Command command, final String hostname, final ParameterMap map)
        throws DispatchException {
        // The command must be a ShellCommand; any other type fails the cast with
        // ClassCastException.
        return sendAndRun((ShellCommand) command, hostname, map);
    }

    private static final class CouldNotStartRshProcessException extends LocalProcessFailedException {
        private final BaseMsgID fBaseMsgID;

        CouldNotStartRshProcessException(final List<String> fullCommand, final IOException e) {
            super(fullCommand, e);
            // The message is built once, from the command as the superclass formats it.
            fBaseMsgID = new remote.CouldNotStartRshProcess(getFormattedCommand());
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
}
