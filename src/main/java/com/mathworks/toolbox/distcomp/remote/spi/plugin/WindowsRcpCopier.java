/*
 * Copies a file to or from a Windows host by starting the local rcp program as a child process and
 * handing the process to a ProcessCopyFuture. copyFile refuses exclusions and checks the parameter
 * map. It then builds the argument list in a fixed order: program, -b, optional -r, free-form
 * options, then source and destination. execute is the generic entry point, and it only casts and
 * delegates to copyFile.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files with the rcp program of Windows, which names the remote side
 * {@code host.user:path} and copies in binary mode with {@code -b}.
 */
public final class WindowsRcpCopier implements FileCopier {

    /**
     * Username, free-form options and rcp path: the only parameters copyFile reads, and the set
     * that checkParameters validates the map against.
     */
    private static final ParameterSet RCP_PARAMETERS = new ParameterSet(RcpCopier.RcpParameter.USERNAME,
        ShellParameter.FREE_FORM_PARAMETERS, RcpCopier.RcpParameter.RCP_COMMAND);

    private static final String PROTOCOL_NAME = "windows-rcp";
    private static final String PROTOCOL_TYPE = "rcp";

    @Override
    public ParameterSet getParameterSet() {
        return RCP_PARAMETERS;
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
        return CopyCommand.class;
    }

    @Override
    public ProcessCopyFuture copyFile(final CopyCommand command, final String hostname, final ParameterMap map)
        throws DispatchException {
        // Exclusions cannot be expressed on the rcp command line, so such a command is refused
        // before the map is checked or any process starts.
        if (command.anyFilesExcluded()) {
            throw new RcpExcludedFilesException(command);
        }
        map.checkParameters(RCP_PARAMETERS);
        final List<String> fullCommand = new ArrayList<String>();
        final String rcp = map.get(RcpCopier.RcpParameter.RCP_COMMAND);
        // A configured rcp path must name an existing file. When no path is configured, the
        // suggested value of RCP_COMMAND is used without this existence check.
        if (rcp != null && !new File(rcp).exists()) {
            throw new MissingRcpCommandException(rcp);
        }
        fullCommand.add(rcp == null ? RcpCopier.RcpParameter.RCP_COMMAND.getSuggestedValue() : rcp);
        fullCommand.add("-b");
        final File localFile = command.getLocalFile();
        // Adds -r for a local directory and for every copy from the remote side, because the type
        // of the remote path is not checked here.
        if (localFile.isDirectory() || !(command instanceof CopyToRemoteCommand)) {
            fullCommand.add("-r");
        }
        final String freeForm = map.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeForm != null) {
            // Trimming, then splitting on runs of whitespace, turns "  -x   -y " into -x and -y.
            // An all-blank string trims to "", which splits into one empty token, and the isEmpty
            // check drops it.
            for (final String option : freeForm.trim().split("\\s+")) {
                if (!option.isEmpty()) {
                    fullCommand.add(option);
                }
            }
        }
        final String username = map.get(RcpCopier.RcpParameter.USERNAME);
        // The remote side is host.user:path. For example, host h, user u and remote file /tmp/x
        // give h.u:/tmp/x; with no username this becomes h:/tmp/x.
        final String remoteSpecifier = hostname + (username == null ? "" : "." + username) + ":" + command.getRemoteFile();
        // The argument order sets the direction, source first and destination second. Only an
        // upload checks that the local file exists, since a download writes it.
        if (command instanceof CopyToRemoteCommand) {
            if (!localFile.exists()) {
                throw new LocalFileDoesNotExistException(hostname, localFile);
            }
            fullCommand.add(localFile.toString());
            fullCommand.add(remoteSpecifier);
        } else {
            fullCommand.add(remoteSpecifier);
            fullCommand.add(localFile.toString());
        }
        try {
            // ProcessBuilder passes each list element as one argument without a shell. The
            // space-joined string serves only the log line and the future's description.
            final Process process = new ProcessBuilder(fullCommand).start();
            final String commandString = String.join(" ", fullCommand);
            Logger.LOGGER.fine(hostname + " " + commandString + " started");
            return new ProcessCopyFuture(process, commandString, hostname);
        } catch (IOException e) {
            throw new CouldNotStartRcpProcessException(fullCommand, e);
        }
    }

    @Override
    public Future execute(final Command command, final String hostname, final ParameterMap map)
        throws DispatchException {
        // A Command that is not a CopyCommand fails here with ClassCastException.
        return copyFile((CopyCommand) command, hostname, map);
    }

    /**
     * Formats its message once, from the argument list as LocalProcessFailedException formats it,
     * and returns that one message for both the plain and the localized text.
     */
    private static final class CouldNotStartRcpProcessException extends LocalProcessFailedException {
        private final BaseMsgID fBaseMsgID;

        CouldNotStartRcpProcessException(final List<String> fullCommand, final IOException e) {
            super(fullCommand, e);
            fBaseMsgID = new remote.CouldNotStartRcpProcess(getFormattedCommand());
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
