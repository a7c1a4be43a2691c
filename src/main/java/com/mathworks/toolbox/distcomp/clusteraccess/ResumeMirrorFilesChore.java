/*
 * Wraps a MirrorFilesChore so it can be tracked as a RemoteMachineChore. cancel and getProblems
 * pass straight to the wrapped chore, so cancelling here cancels the mirroring itself, and the log
 * prefix reuses its job id and hostname.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import java.util.List;

/**
 * Chore that ends once the wrapped mirror files chore has completed its first mirror.
 *
 */
public final class ResumeMirrorFilesChore implements RemoteMachineChore
{
    private final MirrorFilesChore fMirrorFilesChore;

    ResumeMirrorFilesChore(MirrorFilesChore mirrorFilesChore) {
        fMirrorFilesChore = mirrorFilesChore;
    }

    public void cancel() {
        fMirrorFilesChore.cancel();
    }

    public boolean hasEnded() {
        return fMirrorFilesChore.completedFirstMirror();
    }

    public List<Throwable> getProblems() {
        return fMirrorFilesChore.getProblems();
    }

    public String logPrefix() {
        return  "Resume Mirror files for job " + fMirrorFilesChore.getJobId() + " on " + fMirrorFilesChore.getHostname() + ": ";
    }
}
