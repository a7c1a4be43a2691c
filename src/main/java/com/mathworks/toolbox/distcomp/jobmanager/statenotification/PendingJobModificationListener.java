package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.jobmanager.PackageInfo;

import java.util.logging.Level;

/**
 * Responds to indications that a pending job has changed in some way that we must inform an external process of.
 */
public final class PendingJobModificationListener implements StateChangeListener {
    private final ActivityNotifier fActivityNotifier;

    public PendingJobModificationListener(ActivityNotifier activityNotifier) {
        fActivityNotifier = activityNotifier;
    }

    @Override
    public void update() {
        PackageInfo.LOGGER.log(Level.FINER, "Job modified, requesting busy notification.");
        // With MJSActivityNotifier this runs the notifier on the calling thread. update() can
        // therefore block for as long as the busy notification takes, unless rate limiting skips
        // it.
        fActivityNotifier.notifyBusy();
    }
}
