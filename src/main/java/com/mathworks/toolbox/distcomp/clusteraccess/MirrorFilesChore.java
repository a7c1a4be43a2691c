package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * This class holds all the data required to represent a mirror-files chore.  
 */
final class MirrorFilesChore implements RunnableRemoteMachineChore {
    /** Class that does the heart of the work */
    private final MirrorFilesHelper fHelper;

    private final FileMirrorControl fFileMirrorControl;

    // MirrorFilesChores should be mirrored at a frequency no faster than this
    // (in milliseconds)
    private static final long MIN_INTERVAL = 100;

    // MirrorFilesChores should be mirrored at a frequency no slower than this
    // (in milliseconds) when the chore has been able to run
    private static final long MAX_ACTIVE_INTERVAL = 60 * 1000;

    // MirrorFilesChores should be mirrored at a frequency no slower than this
    // (in milliseconds) when the chore has not been able to run
    private static final long MAX_INACTIVE_INTERVAL = 5 * 60 * 1000;

    /**
     * Guards every mutable field below; each is read or written only while holding it.
     */
    private final Lock fLock = new ReentrantLock();

    // Signalled when a run of the chore completes or the chore is canceled
    private final Condition fCompleted = fLock.newCondition();
    /** How long (in milliseconds) to wait before next running the chore */
    private long fInterval = MIN_INTERVAL;

    /** No further runs of the chore are scheduled after this is true */
    private boolean fHasEnded = false;

    /** Has the chore started at least once? */
    private boolean fStartedOnce = false;

    /** Has the chore been completed at least once? */
    private boolean fCompletedOnce = false;

    /** Is the chore currently running? */
    private boolean fIsRunning = false;

    /** Did the chore run successfully? */
    private boolean fSuccessful = true;

    /** Was the chore canceled? */
    private boolean fCanceled = false;

    /** What, if anything, went wrong in this chore? */
    private final List<Throwable> fThrowables = new ArrayList<Throwable>();


    MirrorFilesChore(MirrorFilesInfo info, 
                     String hostname,
                     ParameterMap parameterMap,
                     FileMirrorControl fileMirrorControl) {
        fHelper = new MirrorFilesHelper(info, hostname, parameterMap);
        fFileMirrorControl = fileMirrorControl;
    }

    String getHostname() {
        return fHelper.getHostname();
    }
    
    ParameterMap getParameterMap() {
        return fHelper.getParameterMap();
    }

    int getJobId() {
        return fHelper.getJobFileInfo().getJobId();
    }

    /**
     * Produce a {@link ResumeMirrorFilesChore} for this chore
     */
    ResumeMirrorFilesChore createResumeMirrorFilesChore() {
        try {
            fLock.lock();
            return new ResumeMirrorFilesChore(this);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Produce a {@link LastMirrorFilesChore} for this chore
     */
    LastMirrorFilesChore createLastFileMirrorChore() {
        try {
            fLock.lock();
            return new LastMirrorFilesChore(this, fFileMirrorControl);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Return a copy of the current state of the {@link MirrorFilesHelper}
     * This copy is only correct the moment it is returned and is not kept in sync
     * with this chore.  Caller must deal with out of date aspects of the helper.
     */
    MirrorFilesHelper copyHelper() throws InterruptedException {
        // Ensure that we are dealing with a snapshot of the current state of affairs
        awaitSafePoint();
        return fHelper.copy();
    }
    
    /**
     * Add a throwable to the list of encountered problems
     */
    private void addThrowable(Throwable aThrowable) {
        try {
            fLock.lock();
            fThrowables.add(aThrowable);
            Log.LOGGER.log(Level.WARNING, logPrefix() + " caught exception", aThrowable);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Cancel this chore.  The chore will end when possible and signal the end afterwards
     */
    @Override
    public void cancel() {
        try {
            fLock.lock();
            // Do not let it get started again
            stop();
            fCanceled = true;
            fHelper.cancel();
            Log.LOGGER.finest(logPrefix() + " fCompleted signaled");
            // Wakes awaitEnd and awaitSafePoint waiters; the canceled flag ends their loops even
            // if a run is still in progress.
            fCompleted.signalAll();            
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.fine(logPrefix() + "Canceled");
    }
    
    /**
     * Wait until the chore has run at least once and is not currently running,
     * or has been canceled.
     * @return true if the last run was successful
     */
    @Override
    public boolean awaitEnd() throws InterruptedException {
        Log.LOGGER.finest(logPrefix() + "Started awaiting end of mirroring");
        try {
            fLock.lock();
            // A chore that has never started keeps the caller waiting until it runs once or is
            // canceled. fSuccessful starts true, so a cancel before any run returns true.
            while ((fIsRunning || !fStartedOnce) && !fCanceled) {
                fCompleted.await();
            }
            Log.LOGGER.finest(logPrefix() + "Finished awaiting end of mirroring");
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wait for the chore to not be running since all operations 
     * are stopped at that point
     * @return true if the last run was successful
     */
    boolean awaitSafePoint() throws InterruptedException {
        Log.LOGGER.finest(logPrefix() + "Started awaiting safe point in mirroring");
        try {
            fLock.lock();
            // Unlike awaitEnd, this returns at once when no run is in progress, even if the chore
            // has never started.
            while (fIsRunning && !fCanceled) {
                fCompleted.await();
            }
            Log.LOGGER.finest(logPrefix() + "Finished awaiting safe point in mirroring");
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Has this chore ended?
     */
    @Override
    public boolean hasEnded() {
        try {
            fLock.lock();
            return fHasEnded;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Accessor to get problems encountered
     * @return problems encountered
     */
    @Override
    public List<Throwable> getProblems() {
        try {
            fLock.lock();
            // Returns a copy, so callers can iterate without holding fLock.
            return new ArrayList<Throwable>(fThrowables);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Body of the chore - call actual work in {@link MirrorFilesHelper}
     */
    @Override
    public void run() {
        // Marked as started before checking hasEnded, so a stopped chore still sets fStartedOnce
        // and its completedRun(false) releases awaitEnd waiters.
        startedRun();
        if (!hasEnded()) {
            Log.LOGGER.fine(logPrefix() + "Started.");
            try {
                completedRun(fHelper.runChore());
            } catch (JobNotMirroredException e) {
                completedRun(false);
                addThrowable(e);
            } catch (RuntimeException e) {
                completedRun(false);
                addThrowable(e);
            }
        } else {
            Log.LOGGER.finest(logPrefix() + " canceled before doing anything.");
            completedRun(false);
        }
    }

    /**
     * Stop this MirrorFilesChore from ever being run again.
     */
    void stop() {
        try {
            fLock.lock();
            fHasEnded = true;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Note that chore has been started
     */
    private void startedRun() {
        try {
            fLock.lock();
            fIsRunning = true;
            fStartedOnce = true;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Signal chore has completed
     */
    private void completedRun(boolean successful) {
        try {
            fLock.lock();
            fIsRunning = false;
            fSuccessful = successful;
            fCompletedOnce = true;

            // hasEnded takes fLock again, which works because the lock is reentrant. A stopped or
            // canceled chore is not rescheduled.
            if (!hasEnded()) {
                scheduleNextMirror();
            }
            
            fCompleted.signalAll();
            Log.LOGGER.fine(logPrefix() + "Completed and signaled. Successful? " + fSuccessful);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Called from completedRun while it still holds fLock, so the reschedule call below also runs
     * with the lock held. After each successful run the interval doubles unless the helper asks
     * for a reset: 100, 200, 400 ... 51200, then capped at 60000 ms. A failed run always waits
     * 300000 ms, and the next successful run doubles that to 600000, which the cap brings back to
     * 60000.
     */
    private void scheduleNextMirror() {
        long theInterval;
        try {
            fLock.lock();
            if (fHelper.getAndResetReduceInterval()) {
                fInterval = MIN_INTERVAL;
            } else {
                fInterval *= 2;
                if (fInterval > MAX_ACTIVE_INTERVAL) {
                    fInterval = MAX_ACTIVE_INTERVAL;
                }
            }
            if (!fSuccessful) {
                fInterval = MAX_INACTIVE_INTERVAL;
            }
            theInterval = fInterval;
            Log.LOGGER.finest(logPrefix() + "interval is " + fInterval);
        } finally {
            fLock.unlock();
        }
        fFileMirrorControl.rescheduleMirrorChore(this, theInterval);
    }

    /** 
     * Has this chore completed a mirror yet? 
     */
    boolean completedFirstMirror() {
        try {
            fLock.lock();
            return fCompletedOnce;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Did the chore complete successfully
     */
    boolean isSuccessful() {
        try {
            fLock.lock();
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Produce a prefix for logging
     */
    @Override
    public String logPrefix() {
        return "Mirror files for job " + fHelper.getJobFileInfo().getJobId() + " on " + fHelper.getHostname() + ": ";
    }
}
