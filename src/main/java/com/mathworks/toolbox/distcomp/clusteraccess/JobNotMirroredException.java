package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * <p>
 * A {@link JobNotMirroredException} is thrown when the mirroring state of a job's files could not be obtained, for
 * example because retrieving it was interrupted.
 */
public abstract class JobNotMirroredException extends FileMirrorControlException
{
    
    /**
     * Stored in its own field, not passed to super as the Throwable cause. Subclasses read it to
     * fill their messages.
     */
    Throwable fCause;
    
    JobNotMirroredException(int jobId, Throwable cause)
    {
        super(jobId);
        fCause = cause;
    }

    protected Throwable getExceptionCause()
    {
        return fCause;
    }
    
}
