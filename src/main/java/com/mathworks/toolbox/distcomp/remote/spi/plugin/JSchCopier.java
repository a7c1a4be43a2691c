package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

/**
 * An implementation of {@link FileCopier} which uses JSch.
 */
public final class JSchCopier implements FileCopier {

    /**
     * Returned by getProtocolName() and getProtocolType() to identify this copier.
     */
    private static final String PROTOCOL_NAME = "jschcopy";
    private static final String PROTOCOL_TYPE = "scp";

    /**
     * @return the parameter set
     */
    @Override
    public ParameterSet getParameterSet() {
        return SshParameter.SSH_PARAMETER_SET;
    }

    /**
     * @return the protocol name
     */
    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /**
     * @return the protocol type
     */
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /**
     * @return the command class
     */
    @Override
    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    /**
     * Copies the specified file, using the given parameters.
     *
     * @param command the command specifying the copy operation
     * @param host the file destination or source host
     * @param parameters the protocol parameters
     * @return the copy future
     * @throws DispatchException if the local file to copy does not exist or the copy could not be started
     */
    @Override
    public CopyFuture copyFile(final CopyCommand command, final String host, final ParameterMap parameters) throws DispatchException {

        // Any command that is not a CopyToRemoteCommand is treated as a copy from remote. The cast
        // below throws ClassCastException for any other CopyCommand subtype.
        final String logIDString;
        if (command instanceof CopyToRemoteCommand) {
            logIDString = "Copy " + command.getLocalFile() + " to " + host + ":" + command.getRemoteFile();
            // Only uploads check for the local file, and this runs before the parameter check. A
            // missing file is therefore reported even when parameters are also missing.
            if (!command.getLocalFile().exists()) {
                throw new JSchCopyFileDoesNotExistException(command.getLocalFile());
            }
        } else {
            logIDString = "Copy " + host + ":" + command.getRemoteFile() + " to " + command.getLocalFile();
        }

        // Make sure all required parameters are present
        parameters.checkParameters(getParameterSet());
        // Each factory starts the transfer and may throw DispatchException, in which case
        // "started" is never logged.
        final CopyFuture copyFuture;
        if (command instanceof CopyToRemoteCommand) {
            copyFuture = JSchCopyToFuture.createJschCopyToFuture((CopyToRemoteCommand)command, host, parameters, logIDString);
        } else {
            copyFuture = JSchCopyFromFuture.createJschCopyFromFuture((CopyFromRemoteCommand)command, host, parameters, logIDString);
        }
        Logger.LOGGER.fine(logIDString + ": started");
        return copyFuture;
    }

    /**
     * Executes the specified command, using the given parameters.
     *
     * @param command the command specifying the copy operation
     * @param host the file destination or source host
     * @param parameters the protocol parameters
     * @return the command future
     * @throws DispatchException if the copy could not be started
     */
    @Override
    public Future execute(Command command, String host, ParameterMap parameters) throws DispatchException {
        // Throws ClassCastException if the command is not a CopyCommand.
        return copyFile((CopyCommand) command, host, parameters);
    }
}
