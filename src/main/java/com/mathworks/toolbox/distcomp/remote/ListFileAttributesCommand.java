package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Command to list the attributes of a set of remote files.
 */
public final class ListFileAttributesCommand implements Command {
    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = -1353602872762024951L;

    private final Set<String> fRemotePaths;

    /**
     * Create a command to list the attributes of files with the given remote
     * paths.
     * @param remotePaths the remote paths of files whose attributes will be
     * listed.
     */
    public ListFileAttributesCommand(final Set<String> remotePaths) {
        // The set is kept as given, not copied, so changes the caller makes later show through
        // getRemotePaths and travel with the command.
        fRemotePaths = remotePaths;
    }

    /**
     * Get the remote paths of files whose attributes will be listed by this
     * command.
     * @return the remote paths of the files.
     */
    public Set<String> getRemotePaths() {
        return fRemotePaths;
    }
}
