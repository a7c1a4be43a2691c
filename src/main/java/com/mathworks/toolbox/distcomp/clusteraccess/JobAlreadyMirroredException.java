package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * <p>
 * A {@link JobAlreadyMirroredException} is thrown by a {@link FileMirrorControl} when it determines that it embarks on
 * an operation that could corrupt a {@link MirrorFilesChore}'s work if conflicting chores happened at the same time.
 * <p>
 * A {@link JobAlreadyMirroredException} can be thrown when
 * {@link FileMirrorControl#startMirrorForJob(MirrorFilesInfo)} is issued even though the job's file are currently
 * mirrored. This ensures that only one {@link MirrorFilesChore} will run for each job entry.
 */
public abstract class JobAlreadyMirroredException extends FileMirrorControlException
{

    /**
     * The constructor is package-private, so concrete subclasses only exist in this package, each
     * supplying its own message for one refused operation.
     */
    JobAlreadyMirroredException(int jobId)
    {
        super(jobId);
    }
}
