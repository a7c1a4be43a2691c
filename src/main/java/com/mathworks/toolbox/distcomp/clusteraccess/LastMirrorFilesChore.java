/*
 * Runs one final mirror of a job's files through a MirrorFilesHelper. The helper is either built
 * at construction or copied lazily from a running MirrorFilesChore on the first runChore call. The
 * lock guards the helper field, so cancel can reach a helper that runChore installs on another
 * thread. Once cancelled, runChore returns false.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A chore dedicated to one-time mirroring activities of the files of a job. This chore has two modes of work: either
 * (1) it was created from a MirrorFilesInfo and uses its own helper built from it, or (2) it was created from a
 * MirrorFilesChore operating on that same job and the files will be mirrored one last time using a copy of that
 * chore's helper.
 */
final class LastMirrorFilesChore extends OneTimeChore
{
    private MirrorFilesHelper fHelper = null;
    private final MirrorFilesChore fOriginalChore;
    
    private final Lock fLock = new ReentrantLock();
    
    LastMirrorFilesChore(final MirrorFilesInfo mirrorFilesInfo, String hostname, ParameterMap parameterMap, FileMirrorControl fileMirrorControl)
    {
        super(hostname, parameterMap, fileMirrorControl);
        // This Helper is built from the given info and dedicated to this chore
        fHelper = new MirrorFilesHelper(mirrorFilesInfo, hostname, parameterMap);
        fOriginalChore = null;
    }

    /**
     * No helper exists yet; createHelper copies it from the original chore only when runChore
     * first needs it, so the copy is taken at run time rather than at construction.
     */
    LastMirrorFilesChore(final MirrorFilesChore originalChore, FileMirrorControl fileMirrorControl)
    {
        super(originalChore.getHostname(), originalChore.getParameterMap(), fileMirrorControl);
        fOriginalChore = originalChore;
    }
    
    @Override
    public void cancel()
    {
        
        // Sets the flag and reads the helper under the same lock that setHelper uses, so a helper
        // installed before this point is cancelled here.
        fLock.lock();
        try {
            super.cancel();
            MirrorFilesHelper helper = getHelper();
            if (helper != null) {
                helper.cancel();
            }
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.fine(logPrefix() + "Canceled");
    }

    @Override
    public boolean runChore() throws JobNotMirroredException
    {
        if (!hasBeenCanceled()) {
            MirrorFilesHelper helper = getAndPossiblyCreateHelper();
            // A null helper means createHelper skipped the copy because a cancel arrived after the
            // first check; in that case this returns false.
            return helper != null && helper.runChore();
        }
        return false;
    }
    
    private MirrorFilesHelper getAndPossiblyCreateHelper() throws JobNotMirroredException
    {
        MirrorFilesHelper helper = getHelper();
        // Only the constructor taking an original chore leaves the helper null, so this path
        // always goes through that chore.
        if (helper == null) {
            createHelper();
            helper = getHelper();
        }
        return helper;
    }
    
    private MirrorFilesHelper getHelper()
    {
        fLock.lock();
        try {
            return fHelper;
        } finally {
            fLock.unlock();
        }
    }

    private void setHelper(MirrorFilesHelper helper)
    {
        fLock.lock();
        try {
            fHelper = helper;
        } finally {
            fLock.unlock();
        }
    }

    private void createHelper() throws JobNotMirroredException
    {
        if (null == fOriginalChore) {
            // Reaching here without an original chore means the helper was cleared in info mode;
            // this is refused as a broken precondition.
            throw new IllegalStateException("Can not initialize a helper without a chore, but fOriginalChore is null");
        }
        
        if (!hasBeenCanceled()) {
            try {
                // An interrupt during the copy is wrapped as a JobNotMirroredException carrying
                // the job id and the cause, so callers see only the declared exception type.
                setHelper(fOriginalChore.copyHelper());
            } catch (InterruptedException e) {
                throw new JobStateRetrievalInterruptedException(fOriginalChore.getJobId(), e);
            }
        }
    }

    private static final class JobStateRetrievalInterruptedException extends JobNotMirroredException
    {
        JobStateRetrievalInterruptedException(int jobId, InterruptedException cause)
        {
            super(jobId, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.JobStateRetrievalInterrupted(getJobIdAsString(), fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.JobStateRetrievalInterrupted(getJobIdAsString(), fCause.getLocalizedMessage());
        }
    }
    
    private int getJobId()
    {
        // In info mode the helper is set at construction and is never null here; in the other mode
        // the id comes from the original chore, even before a helper exists.
        if (fOriginalChore != null) {
            return fOriginalChore.getJobId();
        } else {
            return getHelper().getJobFileInfo().getJobId();
        }
    }

    @Override
    public String logPrefix()
    {
        return "Last mirror files for job " + getJobId() + " on " + getHostname() + ": ";
    }
}
