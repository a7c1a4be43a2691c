/*
 * Runs a shell command on the local machine by starting an operating-system process. Callers using
 * execute or the hostname overload of sendAndRun first have the hostname checked against this
 * machine through NetworkInfo, with lookup failures mapped to their own exceptions. The
 * two-argument sendAndRun then validates the parameter map against LOCAL_PARAMETER_SET and builds
 * the argument list as interpreter, flag and command words. It applies an optional working
 * directory and environment, starts the process and returns it wrapped in a ProcessShellFuture.
 * Each failure detected here is raised as one of the nested exceptions, which carry a message ID
 * built at construction.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterNotAllowedException;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RequiredParameterMissingException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.util.NetworkInfo;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class executes a local command using a {@link ProcessBuilder}.
 */
public final class LocalShellSender implements ShellCommandSender {
    
    /**
     * This class represents some optional parameters for the LocalShellSender protocol.
     */
    public static class LocalParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = -5550085144673668525L;
        
        /**
         * Persistent keys naming the three local parameters; each constant below is built with one
         * of them.
         */
        private enum Key implements Parameter.PersistentKey {
            COMMAND, FLAG, DIRECTORY
        }
        
        /** Specifies the command to use. Defaults to <code>cmd</code> on Windows, <code>sh</code> on UNIX. */
        public static final Parameter<String> COMMAND = PathUtils.Platform.getLocal().getPlatformType()
            .isWindows() ? new LocalParameter<String>(Key.COMMAND, false, false, String.class, "cmd")
            : new LocalParameter<String>(Key.COMMAND, false, false, String.class, "sh");
        
        /** Specifies the command flag. Defaults to <code>"/c"</code> on Windows, <code>"-c"</code> on UNIX. */
        public static final Parameter<String> FLAG = PathUtils.Platform.getLocal().getPlatformType()
            .isWindows() ? new LocalParameter<String>(Key.FLAG, false, false, String.class, "/c")
            : new LocalParameter<String>(Key.FLAG, false, false, String.class, "-c");
        
        /** Specifies the local directory to execute in. No default value. */
        public static final Parameter<File> DIRECTORY =
            new LocalParameter<File>(Key.DIRECTORY, false, false, File.class);
        
        /**
         * Used for COMMAND and FLAG, so each gets a platform-dependent suggested value.
         */
        private LocalParameter(final Parameter.PersistentKey key, final boolean isRequired, final boolean isSecret,
            final Class<V> valueType, final V defaultValue) {
            super(key, isRequired, isSecret, valueType, defaultValue);
        }
        
        /**
         * Used for DIRECTORY, which has no default.
         */
        private LocalParameter(final Parameter.PersistentKey key, final boolean isRequired, final boolean isSecret,
            final Class<V> valueType) {
            super(key, isRequired, isSecret, valueType);
        }
        
        /**
         * Returns the fixed simple name of LocalParameter rather than anything taken from the
         * instance.
         */
        @Override
        protected String getSimpleName() {
            return LocalParameter.class.getSimpleName();
        }
    }
    
    /** The full set of {@link Parameter}s supported by the {@link LocalShellSender}. */
    public static final ParameterSet LOCAL_PARAMETER_SET =
        new ParameterSet(LocalParameter.COMMAND, LocalParameter.FLAG, LocalParameter.DIRECTORY,
            ShellParameter.LOCAL_ENVIRONMENT);
    
    /**
     * The symbolic name of this protocol provider.
     */
    private static final String PROTOCOL_NAME = "local-shell";
    
    /**
     * The type of this protocol provider.
     */
    private static final String PROTOCOL_TYPE = "local-shell";
    
    /**
     * Creates a LocalShellSender.
     */
    public LocalShellSender() { /* Intentionally empty. */}
    
    /**
     * The same set that sendAndRun checks the incoming map against.
     */
    public ParameterSet getParameterSet() {
        return LOCAL_PARAMETER_SET;
    }
    
    /**
     * Name and type are the same string, local-shell.
     */
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }
    
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }
    
    /**
     * Only ShellCommand is handled; execute casts to it.
     */
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }
    
    /**
     * Performs no hostname check itself. The argument list is built in a fixed order: interpreter,
     * flag, then the command's own words. For example, on UNIX with the defaults and a command of
     * [ls, -l], the list is [sh, -c, ls, -l].
     */
    public ProcessShellFuture sendAndRun(final ShellCommand sn, final ParameterMap parameters)
        throws ProtocolDispatchException, RequiredParameterMissingException,
        ParameterNotAllowedException, LocalProcessFailedException, InvalidValueException {
        // Process parameters
        final ParameterMap params = parameters;
        // Validation runs before anything is built, so a rejected map never starts a process.
        params.checkParameters(LOCAL_PARAMETER_SET);
        
        final List<String> fullCommand = new ArrayList<String>();
        
        // Add command and flag
        final String commandStr = params.get(LocalParameter.COMMAND);
        // If get yields null for the interpreter or the flag, that element is left out; with both
        // absent, the command words alone form the process arguments.
        if (commandStr != null) {
            fullCommand.add(commandStr);
        }
        final String flag = params.get(LocalParameter.FLAG);
        if (flag != null) {
            fullCommand.add(flag);
        }
        
        // Checked after the interpreter and flag are added, so the exception message shows the
        // partial list, such as [sh, -c].
        if (sn.getCommand().isEmpty()) {
            // Command cannot be empty!
            throw new EmptyLocalShellSenderCommandException(fullCommand);
        }
        
        // Add command args
        fullCommand.addAll(sn.getCommand());
        
        // The first element is the program to launch and the rest are its arguments.
        final ProcessBuilder processBuilder = new ProcessBuilder(fullCommand);
        
        // Change directory
        if (params.containsKey(LocalParameter.DIRECTORY)) {
            // getOrSuggest is reached only after containsKey finds an entry; without one, the
            // child keeps this JVM's working directory.
            final File dir = params.getOrSuggest(LocalParameter.DIRECTORY);
            processBuilder.directory(dir);
            Logger.LOGGER.finest("LocalShellSender executing in " + dir);
        }
        
        // Set and/or clear environment
        final Environment envMap = params.get(ShellParameter.LOCAL_ENVIRONMENT);
        // ProcessBuilder starts from a copy of this JVM's environment. Clearing it first means
        // only the listed variables reach the child; otherwise they are added on top and replace
        // same-named entries.
        if (envMap != null) {
            if (envMap.clearBeforeSetting()) {
                processBuilder.environment().clear();
            }
            for (final String key : envMap.keySet()) {
                processBuilder.environment().put(key, envMap.get(key));
            }
        }
        
        // Actually start the process
        try {
            // start throws IOException when the program cannot be launched, for example a missing
            // interpreter, and that is mapped to CouldNotStartLocalCommandException.
            final Process process = processBuilder.start();
            // The joined string serves only as the future's description and in logging; it ends
            // with a trailing space, such as "sh -c ls ".
            final StringBuilder commandBuffer = new StringBuilder();
            for (final String temp : fullCommand) {
                commandBuffer.append(temp).append(" ");
            }
            // true marks the exit status as the command's own, because the command runs in this
            // very process.
            final ProcessShellFuture pa =
                new ProcessShellFuture(process, true, commandBuffer.toString(),
                    "LocalShellSender");
            Logger.LOGGER.fine("LocalShellSender " + commandBuffer.toString() + " started");
            return pa;
        } catch (IOException e) {
            throw new CouldNotStartLocalCommandException(fullCommand, e);
        }
    }
    
    /**
     * Raised when the ShellCommand has no words; the message includes the interpreter and flag
     * collected so far.
     */
    private final static class EmptyLocalShellSenderCommandException extends
        ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        EmptyLocalShellSenderCommandException(List<String> fullCommand) {
            this.fBaseMsgID = new remote.EmptyLocalShellSenderCommand(fullCommand.toString());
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
    
    /**
     * Wraps the IOException from start; the message uses the formatted command that the superclass
     * builds from the list.
     */
    private final static class CouldNotStartLocalCommandException extends
        LocalProcessFailedException {
        private final BaseMsgID fBaseMsgID;
        
        CouldNotStartLocalCommandException(List<String> fullCommand, IOException e) {
            super(fullCommand, e);
            this.fBaseMsgID = new remote.CouldNotStartLocalCommand(getFormattedCommand());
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
    
    /**
     * The command is started only if the hostname names this machine.
     */
    public ProcessShellFuture sendAndRun(final ShellCommand sn, final String hostname,
        final ParameterMap map) throws ProtocolDispatchException,
        RequiredParameterMissingException, ParameterNotAllowedException,
        LocalProcessFailedException, InvalidValueException {
        checkHostname(hostname);
        return sendAndRun(sn, map);
    }
    
    /**
     * {@inheritDoc}
     * @return something that is an instance of {@link ProcessShellFuture}
     */
    @Override
    public Future execute(final Command command, final String hostname, final ParameterMap map)
        throws DispatchException {
        // The cast fails for any command that is not a ShellCommand, matching getCommandClass.
        return sendAndRun((ShellCommand) command, hostname, map);
    }
    
    /**
     * Turns the local-host test into exceptions: a non-local host, an unresolvable name and a
     * socket error each get their own ProtocolDispatchException carrying the hostname.
     */
    private void checkHostname(final String hostname) throws ProtocolDispatchException {
        try {
            if (!privateIsLocalhost(hostname)) {
                throw new LocalShellNonLocalHostException(hostname);
            }
        } catch (UnknownHostException e) {
            throw new LocalShellUnknownHostException(hostname, e);
        } catch (SocketException e) {
            throw new LocalShellSocketException(hostname, e);
        }
    }
    
    /**
     * Raised when the hostname resolves but is not this machine.
     */
    private final static class LocalShellNonLocalHostException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        LocalShellNonLocalHostException(String hostname) {
            this.fBaseMsgID = new remote.LocalShellNonLocalHost(hostname);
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
    
    /**
     * Keeps the UnknownHostException as the cause.
     */
    private final static class LocalShellUnknownHostException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        LocalShellUnknownHostException(String hostname, UnknownHostException e) {
            super(e);
            this.fBaseMsgID = new remote.LocalShellUnknownHost(hostname);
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
    
    /**
     * Keeps the SocketException as the cause.
     */
    private final static class LocalShellSocketException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;
        
        LocalShellSocketException(String hostname, SocketException e) {
            super(e);
            this.fBaseMsgID = new remote.LocalShellSocket(hostname);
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
    
    /**
     * Convenience method to check if a host is local.
     * 
     * @param hostname
     * @return true if hostname is local, false otherwise.
     * @throws SocketException
     */
    public static boolean isLocalhost(final String hostname) throws SocketException {
        // Unlike checkHostname, this returns false for an unresolvable name instead of failing; a
        // SocketException still propagates.
        try {
            return privateIsLocalhost(hostname);
        } catch (UnknownHostException e) {
            // An unknown host is treated as not local
            return false;
        }
    }
    
    /**
     * Shared by isLocalhost and checkHostname so both apply the same NetworkInfo test.
     */
    private static boolean privateIsLocalhost(final String hostname) throws UnknownHostException,
        SocketException {
        return NetworkInfo.isHostnameLocal(hostname);
    }
}
