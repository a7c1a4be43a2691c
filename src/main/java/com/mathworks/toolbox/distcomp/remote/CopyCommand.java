package com.mathworks.toolbox.distcomp.remote;

import java.io.File;

/**
 * Interface defining the minimum characteristics required of a copy command.
 */
public interface CopyCommand extends Command {

    File getLocalFile();

    /**
     * Kept as a string rather than a File because it names a path on the remote host.
     */
    String getRemoteFile();

    /**
     * Determines if any files are excluded from the set of files to be copied (recursively) as
     * indicated by this copy command.
     *
     * @return {@code true} if one or more files would be excluded from the set of files to be
     * copied; {@code false} otherwise.
     */
    boolean anyFilesExcluded();
}
