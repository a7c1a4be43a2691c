package com.mathworks.toolbox.distcomp.clusteraccess;

import java.util.Arrays;
import java.util.Set;

/**
 * Represents an error that occurred while trying to remove job files.
 */
public abstract class CouldNotRemoveJobFilesException extends FileMirrorControlException {
    
    /** The paths that could not be removed. */
    private Set<SharedPath> fPaths;

    /** The cause */
    private Throwable fCause;
    
    /**
     * Creates a new {@code CouldNotRemoveJobFilesException}.
     * 
     * @param jobID The ID of the job whose files could not be removed.
     * @param paths The paths that could not be removed.
     * @param cause The cause
     */
    CouldNotRemoveJobFilesException(final int jobID,
                               final Set<SharedPath> paths,
                               final Throwable cause) {
        // The cause is not passed to super. It is kept here and reached through getExceptionCause.
        super(jobID);
        fPaths = paths;
        fCause = cause;
    }

    /**
     * Returns the paths as a {@code String}.
     * @return The paths that could not be removed as a {@code String}.
     */
    protected String getPathsAsString() {
        // Gives a bracketed, comma-separated list, for example two paths as "[a, b]". The order
        // follows the set's iteration order.
        return Arrays.toString(fPaths.toArray());
    }
    
    /**
     * Gets the cause of this exception.
     */
    protected Throwable getExceptionCause() {
        return fCause;
    }
}
