package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * <p>
 * Holds bookkeeping for all file mirroring chores issued for a single host and parameter map, and runs them on a
 * single-threaded scheduled executor.
 */
final class FileMirrorControl
{
    /**
     * Every chore created here gets this host name and parameter map, so all of this object's
     * chores act on the same remote host.
     */
    private final String fHostname;
    private final ParameterMap fParameterMap;

    /**
     * The lock must be reentrant: locked methods call other locked methods, such as
     * isBeingMirrored, getMirrorFilesChore, createLastMirrorForJob and submitOneTimeChore, while
     * still holding it.
     */
    private final Lock fLock = new ReentrantLock();

    /*
     * The thread pool serving all chores issued on behalf of the client. It is armed with
     * a {@link FileMirrorControlUncaughtExceptionHandler} to catch any exceptions thrown in the pool. Once an
     * exception has occurred, all further calls that check the thread pool are rejected.
     */
    private final ScheduledThreadPoolExecutor fExecutor;

    /**
     * Map of jobid {@link Integer} to chores mirroring that jobs files. Every chore in this map will also appear in the
     * fChoresToFutureTasks map
     */
    private final Map<Integer, MirrorFilesChore> fJobidsMirrored = new LinkedHashMap<Integer, MirrorFilesChore>();
    /**
     * Set of OneTimeChores that are currently queued up for execution
     */
    private final Set<RunnableRemoteMachineChore> fOneTimeChores =
        new LinkedHashSet<RunnableRemoteMachineChore>();
    /**
     * Map of RemoteMachineChores to FutureTasks. This will be used for cancelling chores; one-time chores are removed
     * from it once they report completion
     */
    private final Map<RunnableRemoteMachineChore, FutureTask<Object>> fChoresToFutureTasks =
        new LinkedHashMap<RunnableRemoteMachineChore, FutureTask<Object>>();

    /**
     * Monitor the underlying executor for asynchronous exceptions by catching when {@link Runnable#run()} terminates
     * with a {@link Throwable}
     */
    private final FileMirrorControlUncaughtExceptionHandler fExceptionHandler =
        new FileMirrorControlUncaughtExceptionHandler();

    /**
     * Builds the bookkeeping for one host and parameter map. The exception handler is fixed to the
     * executor's threads here, so failures on those threads are recorded for checkThreadPool.
     */
    FileMirrorControl(String hostname, ParameterMap parameterMap)
    {
        fHostname = hostname;
        fParameterMap = parameterMap;
        final NamedThreadFactory threadFactory =
            NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fExecutor ", Log.LOGGER,
                fExceptionHandler);
        // With one core thread, chores run one at a time, so two chores of this control never
        // touch the host at once.
        fExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    /**
     * Will create a {@link UploadFilesChore} and forward the work to it. If the job is marked being mirrored at the
     * moment, a {@link JobAlreadyMirroredException} will be thrown without any files being sent to the host.
     * 
     * @param info what to upload
     * @return a runnable chore that can be cancelled
     * @throws JobAlreadyMirroredException if the requested job is being mirrored
     * @throws CouldNotSendJobFilesException if sending the files fail for some reason
     * @throws InterruptedException if the thread is interrupted during the upload
     */
    RunnableRemoteMachineChore sendAndMirrorJobFiles(final MirrorFilesInfo info)
        throws InterruptedException, JobAlreadyMirroredCannotSendFilesException, CouldNotSendJobFilesException
    {
        // The pool is checked before the lock is taken, so a failed pool rejects the call without
        // waiting on other callers.
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The check and the submission share one lock hold, so no mirror for this job can
            // start between them.
            if (isBeingMirrored(info.getJobId())) {
                throw new JobAlreadyMirroredCannotSendFilesException(info.getJobId());
            }
            UploadFilesChore uploadFilesChore = new UploadFilesChore(info, fHostname, fParameterMap, this);
            submitOneTimeChore(uploadFilesChore);
            return uploadFilesChore;
        } finally {
            fLock.unlock();
        }
    }

    private static final class JobAlreadyMirroredCannotSendFilesException extends JobAlreadyMirroredException
    {
        JobAlreadyMirroredCannotSendFilesException(int jobId)
        {
            super(jobId);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.JobAlreadyMirroredCannotSendFiles(getJobIdAsString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.JobAlreadyMirroredCannotSendFiles(getJobIdAsString());
        }
    }

    boolean isBeingMirrored(int jobid)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            return fJobidsMirrored.containsKey(jobid);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Records the chore as one-time and pending before handing it to the executor, so it can be
     * cancelled until oneTimeChoreCompleted removes it.
     */
    private void submitOneTimeChore(RunnableRemoteMachineChore chore)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The FutureTask result is never read; a fresh Object only satisfies the constructor.
            FutureTask<Object> futureTask = new FutureTask<Object>(chore, new Object());
            fOneTimeChores.add(chore);
            fChoresToFutureTasks.put(chore, futureTask);
            fExecutor.execute(futureTask);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Same bookkeeping as submitOneTimeChore, but the task is first eligible to run after
     * delayMillis.
     */
    private void scheduleOneTimeChore(RunnableRemoteMachineChore chore, long delayMillis)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            FutureTask<Object> futureTask = new FutureTask<Object>(chore, new Object());
            fOneTimeChores.add(chore);
            fChoresToFutureTasks.put(chore, futureTask);
            fExecutor.schedule(futureTask, delayMillis, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Clean up internals about this chore. Does not need to wait for the {@link FutureTask} to complete. This chore
     * missing from the containers means it has finished its work, and unfortunately it might not have successfully
     * finished its work.
     * 
     * @param chore the chore that ran
     */
    void oneTimeChoreCompleted(RunnableRemoteMachineChore chore)
    {
        // Chores call this when they finish, whether or not their work succeeded. Removing a chore
        // that is not present changes nothing.
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            fOneTimeChores.remove(chore);
            fChoresToFutureTasks.remove(chore);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Only startMirrorForJob calls this, which has already checked the pool and holds the lock.
     * Keeps the rule that every chore in fJobidsMirrored also has an entry in
     * fChoresToFutureTasks.
     */
    private void submitMirrorFilesChore(int jobId, MirrorFilesChore mirrorFilesChore)
    {
        fLock.lock();
        try {
            FutureTask<Object> futureTask = new FutureTask<Object>(mirrorFilesChore, new Object());
            fJobidsMirrored.put(jobId, mirrorFilesChore);
            fChoresToFutureTasks.put(mirrorFilesChore, futureTask);
            fExecutor.execute(mirrorFilesChore);
        } finally {
            fLock.unlock();
        }
    }

    MirrorFilesChore getMirrorFilesChore(int jobid)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            return fJobidsMirrored.get(jobid);
        } finally {
            fLock.unlock();
        }
    }

    private MirrorFilesChore removeMirrorChoreForJob(int jobid)
    {
        fLock.lock();
        try {
            MirrorFilesChore removed = fJobidsMirrored.remove(jobid);
            // If the job had no mirror chore, removed is null and this second remove finds
            // nothing.
            fChoresToFutureTasks.remove(removed);
            return removed;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Starts mirroring files for a given job. If the job is marked being mirrored at the moment, a
     * {@link JobAlreadyMirroredException} will be thrown.
     * 
     * @param info the files to mirror.
     * @return a {@link MirrorFilesChore} running in the background that will sync local and remote files.
     * @throws JobAlreadyMirroredException if the requested job is already being mirrored.
     */
    MirrorFilesChore startMirrorForJob(final MirrorFilesInfo info)
        throws JobAlreadyMirroredCannotStartMirrorException
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // Same check-and-submit pattern as sendAndMirrorJobFiles. This is what allows at most
            // one MirrorFilesChore per job id.
            if (isBeingMirrored(info.getJobId())) {
                throw new JobAlreadyMirroredCannotStartMirrorException(info.getJobId());
            }
            MirrorFilesChore mirrorFilesChore = new MirrorFilesChore(info, fHostname, fParameterMap, this);
            submitMirrorFilesChore(info.getJobId(), mirrorFilesChore);
            return mirrorFilesChore;
        } finally {
            fLock.unlock();
        }
    }

    private static final class JobAlreadyMirroredCannotStartMirrorException extends JobAlreadyMirroredException
    {
        JobAlreadyMirroredCannotStartMirrorException(int jobId)
        {
            super(jobId);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.JobAlreadyMirroredCannotStartMirror(getJobIdAsString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.JobAlreadyMirroredCannotStartMirror(getJobIdAsString());
        }
    }

    /**
     * Create a chore doing one last mirror of the job's files. If a mirror is running in the background, the returned
     * chore is created by that background chore. If no chore is running, the returned chore works on the given info.
     * The chore is not submitted for execution.
     * 
     * @param info what files to mirror one last time
     * @return the chore to execute
     */
    LastMirrorFilesChore createLastMirrorForJob(final MirrorFilesInfo info)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // A running background mirror takes precedence over the given info: the last mirror is
            // built from that chore.
            MirrorFilesChore originalMirrorChore = getMirrorFilesChore(info.getJobId());
            LastMirrorFilesChore chore = null;
            if (originalMirrorChore != null) {
                chore = originalMirrorChore.createLastFileMirrorChore();
            } else {
                // Create a chore working directly on the given MirrorFilesInfo
                chore = new LastMirrorFilesChore(info, fHostname, fParameterMap, this);
            }
            return chore;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Stops the mirror chore that is running in the background for the given job, if it exists, and removes it from
     * the bookkeeping.
     * 
     * @param infoToCopy describing the job whose background mirror must be stopped
     */
    void stopMirrorBeforeLastMirror(final MirrorFilesInfo infoToCopy)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            final MirrorFilesChore chore = getMirrorFilesChore(infoToCopy.getJobId());
            if (chore != null) {
                chore.stop();
                // The get relies on the rule that every job in fJobidsMirrored has a FutureTask.
                // cancel(false) does not interrupt a pass that is already running; stop() signals
                // the chore itself.
                fChoresToFutureTasks.get(chore).cancel(false);
                removeMirrorChoreForJob(infoToCopy.getJobId());
            }
        } finally {
            fLock.unlock();
            // The purge runs after unlocking, and also when the body throws, so cancelled tasks
            // are dropped from the executor queue.
            fExecutor.purge();
        }
    }

    /**
     * Do one last mirror on the files of the given job.
     * <p>
     * If a mirror chore is running in the background, it will be stopped by this operation.
     * <p>
     * Calling this method is functionally equivalent to calling <br/>
     * fileMirrorControl.createLastMirrorForJob(mirrorFilesInfoToCopy); <br/>
     * fileMirrorControl.stopMirrorBeforeLastMirror(mirrorFilesInfoToCopy); <br/>
     * and submitting the created chore, but this method accomplishes the operation atomically with regards with other
     * calls to the FileMirrorControl
     * 
     * @param infoToMirror data to once operate on
     * @return a runnable Chore attempting to do the last mirror, which can be blocked until completion or cancelled
     * @throws InterruptedException if thread is interrupted
     */
    LastMirrorFilesChore doLastMirrorForJob(final MirrorFilesInfo infoToMirror)
        throws InterruptedException
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The order matters. Creating the last mirror first lets it come from the running
            // mirror chore. Stopping first would remove that chore from fJobidsMirrored, and the
            // last mirror would be built from the given info instead.
            LastMirrorFilesChore chore = createLastMirrorForJob(infoToMirror);
            stopMirrorBeforeLastMirror(infoToMirror);
            submitOneTimeChore(chore);
            return chore;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Issue a request to fully stop mirroring the job's files after a last mirror. Submits a last mirror right away
     * and schedules a chore that stops mirroring and removes the job's files after the given delay.
     * 
     * @param infoToMirror data describing what job files will need to be stopped
     * @param removeFilesDelayMillis amount of time to wait before stopping mirroring and removing files
     * @return the last mirror chore that was submitted
     */
    LastMirrorFilesChore stopMirroringJobGracefully(final MirrorFilesInfo infoToMirror, long removeFilesDelayMillis)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The background mirror, if any, is not stopped here. The delayed
            // LastMirrorAndRemoveChore stops it when it runs.
            LastMirrorFilesChore lastMirrorChore = createLastMirrorForJob(infoToMirror);
            submitOneTimeChore(lastMirrorChore);
            LastMirrorAndRemoveChore removeFilesChore =
                new LastMirrorAndRemoveChore(infoToMirror, fHostname, fParameterMap, this);
            // On the single thread, the last mirror was queued first with no delay, so it comes
            // ahead of this removal chore.
            scheduleOneTimeChore(removeFilesChore, removeFilesDelayMillis);
            Log.LOGGER.finest("Scheduled " + removeFilesChore.logPrefix() + " in " + removeFilesDelayMillis);
            return lastMirrorChore;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Does the actual bookkeeping for cancelling a job. Will just do the prescribed work inside the handlings of a
     * {@link Lock} to prevent weird side effects.
     * 
     * @param jobId the job's id out of this client's mirror file set
     */
    void cancelMirrorForJob(int jobId)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            MirrorFilesChore mirrorFilesChore = getMirrorFilesChore(jobId);
            if (mirrorFilesChore != null) {
                mirrorFilesChore.cancel();
                // Same invariant as in stopMirrorBeforeLastMirror. The chore's own cancel() comes
                // first, so a pass already in progress can see it.
                fChoresToFutureTasks.get(mirrorFilesChore).cancel(false);
                removeMirrorChoreForJob(jobId);
            } else {
                Log.LOGGER.finest(logPrefix() + "No mirror is running for " + jobId);
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }

    /**
     * Starts a new mirror for the job and returns the resume chore created by it.
     * 
     * @param info describing the job whose mirroring must be resumed
     * @return the resume chore
     * @throws JobAlreadyMirroredException if the requested job is already being mirrored.
     */
    ResumeMirrorFilesChore resumeMirrorForJob(final MirrorFilesInfo info) throws JobAlreadyMirroredException
    {
        fExceptionHandler.checkThreadPool();

        // This is not done under one lock hold: startMirrorForJob locks by itself, and the resume
        // chore is created after the lock has been released.
        final MirrorFilesChore originalChore = startMirrorForJob(info);
        final ResumeMirrorFilesChore resumeChore = originalChore.createResumeMirrorFilesChore();
        return resumeChore;
    }

    /**
     * Schedules a mirror chore to run again after the given delay.
     * 
     * @param chore to run again
     * @param periodMillis the delay after which that chore will be run
     */
    void rescheduleMirrorChore(final MirrorFilesChore chore, long periodMillis)
    {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // Record a new FutureTask for the chore, replacing the older one, and schedule the chore again
            final FutureTask<Object> futureTask = new FutureTask<Object>(chore, new Object());
            // Replacing the entry keeps the cancel paths pointed at the most recent task for this
            // chore.
            fChoresToFutureTasks.put(chore, futureTask);
            fExecutor.schedule(chore, periodMillis, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Cancels all one-time chores and all mirror chores. Meant to be called when tearing down the FileMirrorControl.
     */
    void cancelAllFileMirrorChores()
    {
        // Skips checkThreadPool, so teardown still proceeds after the pool has recorded a failure.
        // One-time chores are cancelled before mirror chores.
        cancelAllOneTimeChores();
        cancelAllMirrorChores();
    }

    private void cancelAllOneTimeChores()
    {
        fLock.lock();
        try {
            for (RunnableRemoteMachineChore chore : fOneTimeChores) {
                // Each future is cancelled before its chore, so a task that has not started yet is
                // less likely to begin.
                fChoresToFutureTasks.remove(chore).cancel(false);
                chore.cancel();
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }

    private void cancelAllMirrorChores()
    {
        fLock.lock();
        try {
            // Removing through the iterator lets the map be emptied while it is being walked,
            // without a ConcurrentModificationException.
            for (Iterator<Integer> iterator = fJobidsMirrored.keySet().iterator(); iterator.hasNext();) {
                int jobId = iterator.next();
                MirrorFilesChore mirrorFilesChore = fJobidsMirrored.get(jobId);
                fChoresToFutureTasks.remove(mirrorFilesChore).cancel(false);
                mirrorFilesChore.cancel();
                iterator.remove();
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }

    /**
     * Completely removes the files that were shipped for a given job. The chore will also be able to cancel this
     * operation if canceled using the {@link FileMirrorControl#cancelAllFileMirrorChores()} method.
     * @param fileMirrorControlRemoveInfo that indicates what pieces must be removed
     * @return the submitted chore removing the files
     * @throws JobAlreadyMirroredCannotRemoveFilesException if the job is being mirrored, which would compete with the
     *             removal
     * @throws InterruptedException if the attempting thread is interrupted while attempting a removal.
     */
    RunnableRemoteMachineChore removeFilesForJob(final MirrorFilesInfo fileMirrorControlRemoveInfo)
        throws InterruptedException, JobAlreadyMirroredCannotRemoveFilesException
    {
        fExceptionHandler.checkThreadPool();

        fLock.lock();
        try {
            // A running mirror would compete with the removal, so the removal is refused instead.
            if (isBeingMirrored(fileMirrorControlRemoveInfo.getJobId())) {
                throw new JobAlreadyMirroredCannotRemoveFilesException(fileMirrorControlRemoveInfo.getJobId());
            }
            RemoveFilesChore runnableToRemove =
                new RemoveFilesChore(fileMirrorControlRemoveInfo, fHostname, fParameterMap, this);
            submitOneTimeChore(runnableToRemove);
            return runnableToRemove;
        } finally {
            fLock.unlock();
        }
    }

    private static final class JobAlreadyMirroredCannotRemoveFilesException extends JobAlreadyMirroredException
    {
        JobAlreadyMirroredCannotRemoveFilesException(int jobId)
        {
            super(jobId);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.JobAlreadyMirroredCannotRemoveFiles(getJobIdAsString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.JobAlreadyMirroredCannotRemoveFiles(getJobIdAsString());
        }
    }

    /**
     * No lock is needed here; submitOneTimeChore takes it.
     */
    ExecuteCommandChore executeCommand(final String command)
        throws InterruptedException
    {
        fExceptionHandler.checkThreadPool();
        final ExecuteCommandChore chore = new ExecuteCommandChore(command, fHostname, fParameterMap, this);
        submitOneTimeChore(chore);
        return chore;
    }

    private String logPrefix()
    {
        // For example, host "node1" gives "node1 :".
        return fHostname + " :";
    }

    /**
     * Catch any exception thrown in threads running in the executor and re-throw it whenever
     * {@link #checkThreadPool()} is called.
     */
    private static class FileMirrorControlUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        /**
         * The list is synchronized because pool threads add to it while caller threads read it in
         * checkThreadPool.
         */
        private final List<Throwable> fProblems = Collections.synchronizedList(new ArrayList<Throwable>());

        FileMirrorControlUncaughtExceptionHandler()
        {
            super();
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable problem)
        {
            Log.LOGGER.log(Level.SEVERE, "Thread: " + thread.getName() + ", terminated with " + problem.toString()
                + ":", problem);
            fProblems.add(problem);
        }

        void checkThreadPool()
        {
            // Entries are never removed, so after the first failure every later check throws.
            if (!fProblems.isEmpty()) {
                throw new UncaughtThreadPoolException(fProblems);
            }
        }
    }

    /**
     * Carries every recorded Throwable so that all of them appear when the exception is printed.
     */
    private static class UncaughtThreadPoolException extends RuntimeException
    {
        private static final String MESSAGE = "ThreadPool observed the following Throwables: ";
        private final List<Throwable> fProblems;

        private UncaughtThreadPoolException(List<Throwable> problems)
        {
            // The message includes the list's text form, listing each problem's toString.
            super(MESSAGE + problems);
            fProblems = problems;
        }

        @Override
        public void printStackTrace()
        {
            // Prints this exception's own trace, then each recorded problem's trace to the same
            // stream.
            super.printStackTrace();
            System.err.println(MESSAGE);
            for (Throwable t : fProblems) {
                t.printStackTrace();
            }
        }

        @Override
        public void printStackTrace(PrintStream s)
        {
            super.printStackTrace(s);
            s.println(MESSAGE);
            for (Throwable t : fProblems) {
                t.printStackTrace(s);
            }
        }

        @Override
        public void printStackTrace(PrintWriter s)
        {
            super.printStackTrace(s);
            s.println(MESSAGE);
            for (Throwable t : fProblems) {
                t.printStackTrace(s);
            }
        }
    }
}
