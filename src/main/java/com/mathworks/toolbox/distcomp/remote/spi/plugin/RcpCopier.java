package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements scp-style copying using the rcp external program.
 */
public final class RcpCopier implements FileCopier {
    /**
     * This class represents the optional parameters for the Rcp protocol.
     */
    public static class RcpParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 3057963729785913814L;
        
        /**
         * USERNAME is marked secret and defaults to the local user.name system property;
         * RCP_COMMAND defaults to "rcp".
         */
        private enum Key implements Parameter.PersistentKey {
            USERNAME, RCP_COMMAND
        }
        
        /** User's name on the target machine. */
        public static final Parameter<String> USERNAME =
            new RcpParameter<String>(Key.USERNAME, false, true, String.class, System
                .getProperty("user.name"));
        
        /** Path to the rcp command. If given, it must exist on the local machine. */
        public static final Parameter<String> RCP_COMMAND =
            new RcpParameter<String>(Key.RCP_COMMAND, false, false, String.class, "rcp");
        
        private RcpParameter(final Parameter.PersistentKey key, final boolean isRequired,
            final boolean isSecret, final Class<V> valueType, final V defaultValue) {
            super(key, isRequired, isSecret, valueType, defaultValue);
        }
        
        @Override
        protected String getSimpleName() {
            return RcpParameter.class.getSimpleName();
        }
    }
    
    /**
     * The full set of {@link Parameter}s supported by the {@link RcpCopier}.
     */
    private static final ParameterSet RCP_PARAMETERS = new ParameterSet(RcpParameter.USERNAME,
        ShellParameter.FREE_FORM_PARAMETERS, ShellParameter.LOCAL_ENVIRONMENT,
        RcpParameter.RCP_COMMAND);
    
    /**
     * The symbolic name of this protocol provider.
     */
    private static final String PROTOCOL_NAME = "rcp";
    
    /**
     * The type of this protocol provider.
     */
    private static final String PROTOCOL_TYPE = "rcp";
    
    /**
     * Creates a RcpCopier.
     */
    public RcpCopier() {
        /* Intentionally empty. */
    }
    
    public ParameterSet getParameterSet() {
        return RCP_PARAMETERS;
    }
    
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }
    
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }
    
    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }
    
    /**
     * @param hostname
     *            not null.
     * @param remote
     *            not null.
     * @param map
     *            not null.
     * @return not null.
     */
    private String createRemoteSpecifier(final String hostname, final String remote,
        final Parameter<String> usernameKey, final ParameterMap map) {
        // Username "u", hostname "h" and remote "/tmp/x" give u@h:"/tmp/x"; with no username,
        // h:"/tmp/x". The quotes are literal characters in the argument.
        final StringBuilder result = new StringBuilder();
        final String username = map.get(usernameKey);
        // Create proper remote specifier
        if (username != null) {
            result.append(username);
            result.append("@");
        }
        result.append(hostname);
        result.append(":\"");
        result.append(remote);
        result.append("\"");
        
        return result.toString();
    }
    
    /**
     * @param local
     *            not null.
     * @return the string form of local
     */
    private String createLocalSpecifier(final File local) {
        return local.toString();
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return an instance of {@link ProcessCopyFuture}. The copy is already running,
     *         but calling {@link ProcessCopyFuture#awaitEnd} allows retrieval of the results of the
     *         command.
     */
    public ProcessCopyFuture copyFile(final CopyCommand command, final String hostname,
        final ParameterMap map) throws InvalidValueException, LocalProcessFailedException,
        ProtocolDispatchException {
        // This copier has no exclusion support, so any command that excludes files is refused
        // before a process is built.
        if (command.anyFilesExcluded()) {
            throw new RcpExcludedFilesException(command);
        }
        String tempS;
        final List<String> fullCommand = new ArrayList<String>();
        
        // Add command
        final String rcp = map.get(RcpParameter.RCP_COMMAND);
        // The suggested value is used unchecked, as a bare name for the operating system to
        // locate.
        if (rcp == null) {
            tempS = RcpParameter.RCP_COMMAND.getSuggestedValue();
        } else {
            // Check that we have a valid rcp command
            final File rcpFile = new File(rcp);
            // An explicit path must exist on this machine before rcp is started.
            if (!rcpFile.exists()) {
                throw new MissingRcpCommandException(rcp);
            }
            tempS = rcp;
        }
        fullCommand.add(tempS);
        // If the local resource is a directory, then add -r
        final File localFile = command.getLocalFile();
        // -r is added for a local directory, and always for a copy from remote, where the local
        // target may not exist yet and a wildcard may match several remote files.
        if (localFile.exists() && localFile.isDirectory()) {
            fullCommand.add("-r");
        } else if (command instanceof CopyFromRemoteCommand) {
            // The local resource may not exist...wildcard remote files
            // copied to single local file
            fullCommand.add("-r");
        }
        // Add free-form parameters
        final String freeForm = map.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeForm != null) {
            // Split on spaces, so "-p -q" reaches rcp as two options.
            for (final String option : freeForm.trim().split("\\s+")) {
                if (!option.isEmpty()) {
                    fullCommand.add(option);
                }
            }
        }
        // Arguments run from source to destination: local then remote for a put, remote then local
        // for a get. A put of directory /data gives rcp, -r, /data, u@h:"/tmp/data".
        if (command instanceof CopyToRemoteCommand) {
            // The local resource must exist
            final File f = command.getLocalFile();
            // Only puts require the local file; a get may create it.
            if (!f.exists()) {
                throw new LocalFileDoesNotExistException(hostname, command.getLocalFile());
            }
            
            tempS = command.getRemoteFile();
            
            fullCommand.add(createLocalSpecifier(f));
            fullCommand.add(createRemoteSpecifier(hostname, tempS, RcpParameter.USERNAME, map));
        } else {
            // Assume it's a CopyFromRemoteCommand if not a CopyToRemoteCommand
            tempS = command.getRemoteFile();
            final File f = command.getLocalFile();
            
            fullCommand.add(createRemoteSpecifier(hostname, tempS, RcpParameter.USERNAME, map));
            fullCommand.add(createLocalSpecifier(f));
        }
        
        // The display string keeps a trailing space and is used only for logging and the future.
        final StringBuilder localCommand = new StringBuilder();
        for (final String component : fullCommand) {
            localCommand.append(component).append(" ");
        }
        
        final ProcessBuilder processBuilder = new ProcessBuilder(fullCommand);
        
        // Set and/or clear environment
        final Environment envMap = map.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (envMap != null) {
            // Clearing must come before the puts, or the new entries would be wiped; otherwise
            // entries override inherited ones.
            if (envMap.clearBeforeSetting()) {
                processBuilder.environment().clear();
            }
            for (final String key : envMap.keySet()) {
                processBuilder.environment().put(key, envMap.get(key));
            }
        }
        
        // Actually start the process
        try {
            final Process process = processBuilder.start();
            final ProcessCopyFuture pca =
                new ProcessCopyFuture(process, localCommand.toString(), hostname);
            Logger.LOGGER.fine(hostname + " " + localCommand.toString() + " started");
            return pca;
        } catch (IOException e) {
            // Any IOException from start is reported with the full argument list.
            throw new CouldNotStartRcpProcessException(fullCommand, e);
        }
    }
    
    private final static class CouldNotStartRcpProcessException extends LocalProcessFailedException {
        private final BaseMsgID fBaseMsgID;
        
        CouldNotStartRcpProcessException(List<String> fullCommand, IOException e) {
            super(fullCommand, e);
            this.fBaseMsgID = new remote.CouldNotStartRcpProcess(getFormattedCommand());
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
     * {@inheritDoc}
     * 
     * @return an instance of {@link ProcessCopyFuture}. The copy is already running,
     *         but calling {@link ProcessCopyFuture#awaitEnd} allows retrieval of the results of the
     *         command.
     */
    @Override
    public Future execute(Command command, String hostname, ParameterMap map)
        throws DispatchException {
        // A command that is not a CopyCommand fails the cast; getCommandClass advertises
        // CopyCommand.
        return copyFile((CopyCommand) command, hostname, map);
    }
}
