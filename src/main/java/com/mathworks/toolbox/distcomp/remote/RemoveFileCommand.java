package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Specification of a request to remove one or more files from the
 * location on a remote machine.
 */
public final class RemoveFileCommand implements Command {
    private static final long serialVersionUID = 8261069265334119848L;
    private final Set<String> fRemotePaths;

    /**
     * Creates a new RemoveFileCommand.
     * @param remotePaths path names of the files to be removed on the remote machine.
     */
    public RemoveFileCommand(final Set<String> remotePaths) {
        // The set is kept as given, not copied, and null is accepted. Later changes the caller
        // makes to it show through getRemotePaths.
        fRemotePaths = remotePaths;
    }

    /**
     * Gets the path names of the files to be removed on the remote machine.
     * @return the path names of the files to be removed on the remote machine.
     */
    public Set<String> getRemotePaths() {
        return fRemotePaths;
    }
}
