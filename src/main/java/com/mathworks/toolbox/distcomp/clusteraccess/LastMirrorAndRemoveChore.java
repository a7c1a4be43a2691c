/*
 * Runs a final mirror of a job's files, then removes them from the host, as a single chore that
 * FileMirrorControl schedules after a delay. runChore runs both sub-chores inline on the current
 * thread. The lock guards the two sub-chore fields so that cancel reaches whichever one exists.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class LastMirrorAndRemoveChore extends OneTimeChore
{
    private final MirrorFilesInfo fMirrorFilesInfo;
    private final Lock fLock = new ReentrantLock();
    private LastMirrorFilesChore fLastMirrorFilesChore = null;
    private RemoveFilesChore fRemoveFilesChore = null;
    
    LastMirrorAndRemoveChore(final MirrorFilesInfo mirrorFilesInfo, String hostname, ParameterMap parameterMap, FileMirrorControl fileMirrorControl)
    {
        super(hostname, parameterMap, fileMirrorControl);
        fMirrorFilesInfo = mirrorFilesInfo;
    }
    
    @Override
    public boolean runChore() throws JobNotMirroredException, CouldNotRemoveJobFilesException
    {
        
        doLastMirror();
        doRemove();
        // The last mirror's own boolean result is ignored; only a cancel turns the answer to
        // false.
        return !hasBeenCanceled();
    }
    
    private void doLastMirror() throws JobNotMirroredException
    {
        fLock.lock();
        try {
            // Creating before stopping matters: creation copies the running background chore's
            // helper, while stopping first would drop that chore from the bookkeeping and force a
            // fresh helper.
            fLastMirrorFilesChore = getFileMirrorControl().createLastMirrorForJob(fMirrorFilesInfo);
            getFileMirrorControl().stopMirrorBeforeLastMirror(fMirrorFilesInfo);
        } finally {
            fLock.unlock();
        }
        fLastMirrorFilesChore.runChore();
    }
    
    private void doRemove() throws CouldNotRemoveJobFilesException
    {
        fLock.lock();
        try {
            // Checked under the lock, so a cancel either lands first and skips the removal, or
            // finds fRemoveFilesChore set and cancels it.
            if (hasBeenCanceled()) {
                return;
            }
            fRemoveFilesChore = new RemoveFilesChore(fMirrorFilesInfo, getHostname(), getParameterMap(), getFileMirrorControl());
        } finally {
            fLock.unlock();
        }
        fRemoveFilesChore.runChore();
    }
    
    @Override
    public void cancel()
    {
        // The flag is set before taking the lock, so doRemove's check already sees it.
        super.cancel();
        fLock.lock();
        try {
            if (null != fRemoveFilesChore) {
                fRemoveFilesChore.cancel();
            }
            if (null != fLastMirrorFilesChore) {
                fLastMirrorFilesChore.cancel();
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public String logPrefix()
    {
        return "LastMirrorAndRemoveChore files for job " + fMirrorFilesInfo.getJobId() + " from " + getHostname() + ": ";
    }
}
