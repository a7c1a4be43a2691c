package com.mathworks.toolbox.distcomp.remote;

/**
 * Command to make a directory at a remote path.
 */
public final class MakeDirectoryCommand implements Command {
    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = -5962667733448319257L;

    private final String fRemotePath;
    private final boolean fMakeMissingParentDirectories;

    /**
     * Create a command to make the specified remote directory.  If
     * makeMissingParentDirectories is <tt>true</tt>, this command will make the
     * directory along with any missing parent directories.
     * @param remotePath the remote path of the directory to create.
     * @param makeMissingParentDirectories whether to make parent directories if
     * necessary.
     */
    public MakeDirectoryCommand(final String remotePath,
                                final boolean makeMissingParentDirectories) {
        // Stored as given, with no check; a null path is accepted here.
        fRemotePath = remotePath;
        // The flag only travels with the command; nothing in this class acts on it.
        fMakeMissingParentDirectories = makeMissingParentDirectories;
    }

    /**
     * Get the remote path file of the directory to create.
     * @return the remote path file of the directory to create.
     */
    public String getRemotePath() {
        return fRemotePath;
    }

    /**
     * Get whether the command will make parent directories as necessary.
     * @return <tt>true</tt> is parent directories are made as necessary; 
     * <tt>false</tt> otherwise.
     */
    public boolean getMakeMissingParentDirectories() {
        return fMakeMissingParentDirectories;
    }
}
