package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class representing the task queue.
 * Manages a list of known worker Instances, and a queue of Task objects
 * to submit. Dispatches these tasks to the workers using the provided
 * CommunicationGroup. Dispatches one task at a time, i.e. one task on
 * one lab, or one task on each of a collection of labs for a collective.
 */
public final class TaskQueueImpl implements TaskQueue, CommunicationObserver {
    /** Convenience for debugging. */
    private static final String CLASS = TaskQueueImpl.class.getSimpleName();
    
    /** Lock for adding and dropping tasks from fIncompleteRequests.  */
    private final ReentrantLock fSubmissionLock = new ReentrantLock();
    
    //---------------------------------------------------------------------
    // The following Data items are all guarded by fSubmissionLock:
    //---------------------------------------------------------------------
    
    /**
     * Map from Task IDs to Task wrappers and RemoteFutureAdaptor objects
     * held by the client that submitted it. This is the single source of
     * truth about what tasks should still be run or waiting for responses.
     */
    private final Map<Long, Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>> fIncompleteRequests =
            new HashMap<Long, Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>>();

    
    //---------------------------------------------------------------------
    
    /** Lock for adding workers to or removing workers from fAcquiredWorkers.  */
    private final ReentrantLock fWorkerListsLock = new ReentrantLock();
    
    //---------------------------------------------------------------------
    // The following Data items are all guarded by fWorkerListsLock:
    //---------------------------------------------------------------------
    
    /** LinkedList of instances acquired from the ResourceManager the first time
     * we need them.
     */
    private final List<Instance> fAcquiredWorkers = new LinkedList<Instance>();
    
    /** BlockingQueue of worker instances that are not currently executing 
     * tasks. */
    private final BlockingQueue<Instance> fAvailableWorkers = new LinkedBlockingQueue<Instance>();
    
    /**
     * If we have notified session-wide of worker acquisition, the number of
     * workers, zero otherwise.
     */
    private int fNumLabsNotified = 0;

    /** Whether this queue currently holds the resource token. */
    private boolean fHoldsToken = false;

    //---------------------------------------------------------------------
    

    /**
     * Executor with one thread for running the task dispatch jobs.
     */
    private final ExecutorService fQueueExecutor = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(CLASS + " fQueueExecutor-", Log.LOGGER));
    
    /** Set of completion listeners currently installed in this queue. */
    private final Set<TaskCompletionListener> fTaskCompletionListeners = Collections.synchronizedSet(new HashSet<TaskCompletionListener>());

    /** CommunicationGroup this queue sends over. */
    private final CommunicationGroup fCommGroup;
    
    /** The instance of the fSession this queue belongs to. */
    private final SessionService fSession;
    
    /** Default time to acquire workers. */
    private static final long DEFAULT_WORKER_ACQUISITION_TIMEOUT_MILLIS = 30000; // 30 seconds.
    
    /** Actual time to acquire workers, default, or set by client. MUTABLE. */
    private long fWorkerAcquisitionTimeoutMillis = DEFAULT_WORKER_ACQUISITION_TIMEOUT_MILLIS;
    
    /** Possible outcomes from a DispatchTaskToWorker job. */
    private static enum TaskDispatchCompletionResult {
        /** Case where all preconditions for success were met during execute. */
        NORMAL_COMPLETION,
        INTERRUPTED,
        /** We couldn't acquire the necessary resources. */
        RESOURCES_UNAVAILABLE,
        /** The cancellation happened while we were trying to acquire workers. */
        CANCELLED_WHILE_ACQUIRING_WORKERS,
        /** The task dispatch was cancelled while polling the available workers queue. */
        CANCELLED_WHILE_GETTING_WORKERS,
        /** Task was cancelled after we got the workers but before sending. */
        CANCELLED_AFTER_GETTING_WORKERS,
        /** Everything else... */
        OTHER_PROBLEM;
    }
    
    /**
     * Constructs a TaskQueue that will send over the supplied commGroup,
     * within the context of the provided session.
     * @param session the session the TaskQueue is running in.
     * @param commGroup the CommunicationGroup over which we want to send tasks.
     */
    public TaskQueueImpl(final SessionService session, final CommunicationGroup commGroup) {
        fSession = session;
        fCommGroup = commGroup;
    }
    
    
    
    @Override
    public int getNumWorkers() {
        fWorkerListsLock.lock();
        try {
            // Zero before the first acquisition and after workers are released.
            return fAcquiredWorkers.size();
        } finally {
            fWorkerListsLock.unlock();
        }
    }

    /**
    * Put a duplicate of the given task on the queue, to be dispatched to a
    * single worker. The task's RemoteFuture receives the updates back from
    * the worker.
    */
    @Override
    public void submit(final DisposableObjectWrapper<PlainTask> task) throws CancellationException {
        // The queue keeps its own duplicate and disposes it at cleanup or shutdown; the caller
        // still owns and disposes the wrapper it passed.
        addTaskToQueue(task.duplicate());
    }

    @Override
    public void broadcast(final DisposableObjectWrapper<BroadcastTask> task) throws CancellationException {
        addBroadcastTaskToQueue(task.duplicate());
    }

    @Override
    public List<DisposableObjectWrapper<? extends Task>> getOutstandingTasks() {
        fSubmissionLock.lock();
        try {
            final Collection<Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>> requests =
                    fIncompleteRequests.values();
            final List<DisposableObjectWrapper<? extends Task>> tasks = new ArrayList<DisposableObjectWrapper<? extends Task>>();
            for(Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> request : requests) {
                // Each returned wrapper is a new duplicate that the caller must dispose; the
                // queue's own copies stay in place.
                tasks.add(request.getFirst().duplicate());
            }
            return tasks;
        } finally {
            fSubmissionLock.unlock();
        }
    }

    @Override
    public DisposableObjectWrapper<? extends Task> getOutstandingTask(long id) {
        fSubmissionLock.lock();
        try {
            // An ID that is not outstanding, because it never existed or is finished, cancelled or
            // cleared, gives null.
            if(!fIncompleteRequests.containsKey(id)) {
                return null;
            }
            
            return fIncompleteRequests.get(id).getFirst().duplicate();
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /** @return whether the TaskQueue is still valid. */
    @Override
    public boolean isValid() {
        return !fQueueExecutor.isShutdown() && fSession.isSessionRunning();
    }

    @Override
    public void addTaskCompletionListener(final TaskCompletionListener listener) {
        fTaskCompletionListeners.add(listener);
    }
    
    @Override
    public void removeTaskCompletionListener(final TaskCompletionListener listener) {
        fTaskCompletionListeners.remove(listener);
    }

    /**
     * Sets the timeout applied to attempts to acquire and hold a fixed set of
     * workers, for running tasks.
     * @param timeoutMillis new timeout in milliseconds.
     * @return the previously set timeout.
     */
    public long setWorkerAcquisitionTimeout(final long timeoutMillis) {
        final long currentTimeout = fWorkerAcquisitionTimeoutMillis;
        // Only later token acquisitions use the new value; an acquisition already waiting keeps
        // the timeout it started with.
        fWorkerAcquisitionTimeoutMillis = timeoutMillis;
        return currentTimeout;
    }
    
    /** Notifies a snapshot of the installed completion listeners. */
    private void fireTaskCompleted(final Task task) {
        // The snapshot lets a listener add or remove listeners from inside completed.
        for (TaskCompletionListener listener : new HashSet<TaskCompletionListener>(fTaskCompletionListeners)) {
            listener.completed(task);
        }
    }
    
    /** Shut down the task queue when this fSession is stopped. */
    @Override
    public void shutdown() {
        Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".shutdown()");
        // shutdownNow interrupts a running dispatch job, but its polling loops ignore interrupts
        // and end only once their task is gone from fIncompleteRequests. The failing and clearing
        // below is what lets them finish. Tasks are cancelled before their wrappers are disposed,
        // so cancel still sees a live resource.
        fQueueExecutor.shutdownNow();
        // Ensure any tasks which are currently in the Remote*Future that'll never be
        // filled have their waits be cancelled.
        fSubmissionLock.lock();
        try {
            failAllOutstandingTasks();
            for (Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> pair : fIncompleteRequests.values()) {
                pair.getFirst().dispose();
            }
            fIncompleteRequests.clear();
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /** Sends a cancellation request to the instance, if there is one. */
    private void sendCancellationIfNecessary(final long sequenceNum,
                                             final long taskID,
                                             final Instance instance) {
        // A null instance sends nothing.
        if (instance != null) {
            fCommGroup.sendTo(instance, new CancellationRequest(sequenceNum, taskID));
        }
    }
    
    
    /**
     * Handles cancellation requests from outside by dropping the task and
     * its references.
     * 
     * @param taskID the task being cancelled.
     */
    private void handleCancellation(final long taskID) {
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " cancellation of task ID " + taskID);
        // true means workers may be released once no task is left.
        handleTaskCleanup(taskID, true);
    }
    
    /**
     * When the ReturnMessage from a task finally comes, this routine correctly dispatches
     * to the code that handles the return of a task. If it is a diary entry, it will be appended to the
     * future's diary, if it is a result it will be passed to handleTaskResult for
     * processing.
     * @param taskID The task that the returned message is from.
     * @param message The message we got back from the task.
     */
    private void handleTaskReturn(final long taskID, final ReturnMessage message, final Instance instance) {
        Log.LOGGER.log(DistcompLevel.FIVE, CLASS + ".handleTaskReturn(" + taskID + ", " + message.getClass() + ", " + instance + ")");
        // Replies that arrive after shutdown or after the session stops are dropped.
        if (!isValid()) {
            return;
        }
        fSubmissionLock.lock();
        try {
            // Late diary or result messages for a task that was cancelled or finished are ignored
            // here.
            if(!fIncompleteRequests.containsKey(taskID)) {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".handleTaskReturn() ignoring message to dropped task.");
                return;
            }

            if(message instanceof EvaluationResult) {
                handleTaskResult(taskID, (EvaluationResult) message, instance);
            } else if(message instanceof TaskDiaryMessage) {
                handleTaskDiary(taskID, (TaskDiaryMessage) message, instance);
            } else {
                Log.LOGGER.log(DistcompLevel.ONE, CLASS + ".handleTaskReturn() got unexpected type of message!");
                assert false;
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }

    private void handleWorkerRejectedTask(final long taskID) {
        Log.LOGGER.log(DistcompLevel.FOUR, CLASS + ".handleWorkerRejectedTask(" + taskID + ")");
        fSubmissionLock.lock();
        try {
            if (!fIncompleteRequests.containsKey(taskID)) {
                return;
            }
            final DisposableObjectWrapper<? extends Task> task = fIncompleteRequests.get(taskID).getFirst();
            if (task.getResource() instanceof PlainTask) {
                // The same wrapper is queued again without a duplicate. submitCommon's put
                // replaces the entry under this ID with a new adaptor and a new dispatch job, so
                // the wrapper is not disposed in between. The unchecked cast is covered by the
                // instanceof test on the resource.
                addTaskToQueue((DisposableObjectWrapper<PlainTask>)task);
            } else {
                assert false : "Unexpectedly entered handleWorkerRejectedTask for non-PlainTask.";
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }

    private void handleWorkerRejectedBroadcastTask(final long currentSequenceNumber, final long taskID, final Instance invalidInstance) {
        Log.LOGGER.log(DistcompLevel.ONE, CLASS + ".handleWorkerRejectedBroadcastTask noticed rejection of ID " + taskID + " by " + invalidInstance);
        // A broadcast worker that will not reply gets a result carrying
        // BroadcastRequestNotSentException. The broadcast future can then count that worker as
        // answered instead of waiting for it.
        handleTaskResult(taskID, new DefaultTaskEvaluationResult(currentSequenceNumber, taskID, null, new BroadcastRequestNotSentException()),
                invalidInstance);
    }

    private static final class BroadcastRequestNotSentException extends NoSuchDestinationException {
        /**
         * The same message ID serves both the plain and the localized text.
         */
        private final BaseMsgID fMessageID = new peermessaging.BroadcastRequestNotSent();

        @Override
        public BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        public BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    private void handleTaskDiary(final long taskID, final TaskDiaryMessage message, final Instance instance) {
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " got task diary output from " + instance + " for task " + taskID);
        fSubmissionLock.lock();
        try {                
            final RemoteFutureAdaptor futAdapt = fIncompleteRequests.get(taskID).getSecond();
            assert futAdapt != null;
            futAdapt.appendDiary(message.getString(), instance);
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    private void handleTaskResult(final long taskID, final EvaluationResult msg, final Instance instance) {
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " got task result for ID " + taskID + ", " + msg);
        fSubmissionLock.lock();
        try {
            if (!fIncompleteRequests.containsKey(taskID)) {
                return;
            }
            final RemoteFutureAdaptor futAdapt = fIncompleteRequests.get(taskID).getSecond();
            // Cleanup, which returns the workers and disposes the task, runs only when setResult
            // reports true.
            if (futAdapt.setResult(msg, instance)) {
                handleTaskCleanup(taskID, true);
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    private void handleTaskCleanup(final long taskID, final boolean workersHaveReturned) {
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " Dropping references to " + taskID);
        fSubmissionLock.lock();
        try {
            final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> pair = 
                fIncompleteRequests.remove(taskID);
            final boolean removedTask = pair != null;
            
            if (removedTask) {
                makeWorkersAvailable(pair.getSecond().getWorkers());
                // Workers go back to the pool first, listeners see the task next, and the wrapper
                // is disposed last, so listeners get a resource that is not yet disposed.
                // Listeners run while fSubmissionLock is held.
                fireTaskCompleted(pair.getFirst().getResource());
                Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".handleTaskCleanup disposing task: " + pair.getFirst());
                pair.getFirst().dispose();
            } else {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".handleTaskCleanup() for unknown task " + taskID);
            }

            final int size = fIncompleteRequests.size();
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + " fIncompleteRequests now contains: " + size);
            if (size > 0) {
                Log.LOGGER.log(DistcompLevel.THREE, CLASS + " next to run is ID: " + fIncompleteRequests.keySet().iterator().next());
            }

            // Workers are released only once no task at all is outstanding, so a later dispatch
            // reuses the held workers and skips the token wait. Lock order here is fSubmissionLock
            // then fWorkerListsLock; acquireWorkers and the worker helpers never take
            // fSubmissionLock, which keeps that order one-way.
            if (workersHaveReturned && size == 0) {
                // Release the workers only if all the tasks are finished.
                Log.LOGGER.log(DistcompLevel.THREE, CLASS + " about to release workers.");
                releaseWorkers();
            }
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /**
     * Get the number of workers we already have, or otherwise acquire the
     * ResourceToken as the current holder, waiting up to the worker
     * acquisition timeout, and take all connected instances as workers.
     * @return the count of workers acquired or previously acquired.
     * @throws ResourcesUnavailableException if we fail to find workers.
     */
    private int acquireWorkers() throws InterruptedException, ResourcesUnavailableException {
        // fWorkerListsLock is held for the whole token wait, up to
        // fWorkerAcquisitionTimeoutMillis. getNumWorkers, makeWorkersAvailable and
        // communicationLost block until it ends. The caller must not hold fSubmissionLock here.
        fWorkerListsLock.lock();
        try {
            // If we've already acquired the workers, return them.
            int currentCount = fAcquiredWorkers.size();
            // A non-empty list means workers are already held, so no token is requested. Only an
            // empty list, before the first acquisition or after release or loss of every worker,
            // leads to a new acquisition.
            if (currentCount > 0) {
                return currentCount;
            }
            
            // Otherwise, we need to acquire it as ourselves.
            final Object token = fSession.getResourceManager().acquireCurrentHolderToken(fWorkerAcquisitionTimeoutMillis);
            if (token == null) {
                Log.LOGGER.log(DistcompLevel.ONE, CLASS + " failed to acquire the token.");
                throw new ResourcesUnavailableException();
            } else {
                fSession.getResourceManager().setCurrentHolder(this, token);
                final Collection<Instance> actualInstances = fCommGroup.getConnectedInstances();
                if (actualInstances.isEmpty()) {
                    Log.LOGGER.log(DistcompLevel.ONE, CLASS + " got the token, but there were no workers.");
                    fSession.getResourceManager().releaseCurrentHolder(this);
                    throw new ResourcesUnavailableException();
                }
                fHoldsToken = true;
                
                // Add in all the instances.
                fAcquiredWorkers.addAll(actualInstances);
                // Every newly acquired worker starts out free to take a task.
                fAvailableWorkers.addAll(fAcquiredWorkers);
                Log.LOGGER.info(CLASS + " acquired: " + fAcquiredWorkers.size() + " workers");
                currentCount = fAcquiredWorkers.size();
                // Let the session know so they can notify the client.
                notifyAcquiredWorkers(currentCount);
                return currentCount;
            }
        } catch (InterruptedException i) {
            Log.LOGGER.log(DistcompLevel.ONE, CLASS + " interrupted during acquireWorkers", i);
            throw i;
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /**
     * Release the workers from this queue to be available for acquisition
     * by others. Empty the list of fAcquiredWorkers and notify the session
     * that the workers have been released. If we had acquired any, call
     * ResourceManager.releaseCurrentHolder.
     */
    private void releaseWorkers() {
        boolean releaseToken = false;
        fWorkerListsLock.lock();
        try {
            Log.LOGGER.info(CLASS + "releasing " + fAcquiredWorkers.size() + " workers.");
            // The token is released only if acquireWorkers obtained it and it is still held.
            releaseToken = fHoldsToken;
            fHoldsToken = false;
            fAcquiredWorkers.clear();
            fAvailableWorkers.clear();
        } finally {
            fWorkerListsLock.unlock();
        }
        
        // Notify the session of the release.
        notifyReleaseWorkers();
        // If we got them, release the token.
        if (releaseToken) {
        	fSession.getResourceManager().releaseCurrentHolder(this);
        }
        
    }
    
    /**
     * Adds those of the given Instances that are still acquired to
     * fAvailableWorkers, thus allowing more tasks to be dispatched.
     * @param instances the instances which are ready to be reused. 
     */
    private void makeWorkersAvailable(final Collection<Instance> instances) {
        fWorkerListsLock.lock();
        try {
            final Set<Instance> returningInstances = new HashSet<Instance>(instances);
            // retainAll returns true when it dropped something, that is, when some returning
            // instances were removed from fAcquiredWorkers by communicationLost. Those are not put
            // back, so a lost worker never re-enters fAvailableWorkers. The set also collapses
            // duplicates.
            if (returningInstances.retainAll(fAcquiredWorkers)) {
                // Some of the instances are no longer acquired.
                final Set<Instance> notReturning = new HashSet<Instance>(instances);
                notReturning.removeAll(fAcquiredWorkers);
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".makeWorkersAvailable() returning: " + returningInstances);
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".makeWorkersAvailable() not returning: " + notReturning);
            } else {
                Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".makeWorkersAvailable() returning all " + instances);
            }
            fAvailableWorkers.addAll(returningInstances);
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /**
     * A quick util for checking if the given collection contains all the
     * Workers this queue has acquired so far. 
     * @param instances some collection of worker instances.
     * @return true if the collection contains all of the acquired workers, false otherwise.
     */
    private boolean checkGotAllWorkers(final Collection<Instance> instances) {
        fWorkerListsLock.lock();
        try {
            // A broadcast may start only when it holds every worker still acquired.
            return instances.containsAll(fAcquiredWorkers);
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /**
     * We've acquired workers, (or it went down), notify the session.
     * @param numWorkers the number of workers we just acquired.
     */
    private void notifyAcquiredWorkers(final int numWorkers) {
        fWorkerListsLock.lock();
        try {
            // A drop to zero after a notification is reported as a release, not as zero acquired.
            // For example, with 4 notified, three losses report 3, 2 and 1 acquired. The fourth
            // loss reports 1 released and resets the count to 0.
            if (numWorkers == 0 && fNumLabsNotified > 0) {
                // Lost them all.
                notifyReleaseWorkers();
            } else {
                fNumLabsNotified = numWorkers;
                fSession.getSessionWorkerNotifier().notifyAcquiredWorkers(numWorkers);
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }
    
    /** Notify the session that the notified workers have been released. */
    private void notifyReleaseWorkers() {
        fWorkerListsLock.lock();
        try {
            if (fNumLabsNotified > 0) {
                fSession.getSessionWorkerNotifier().notifyReleasedWorkers(fNumLabsNotified);
                fNumLabsNotified = 0;
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }

    @Override
    public void communicationEstablished(final Instance instance) {
    }

    @Override
    public void communicationLost(final Instance instance, final Throwable cause) {
        // If we've notified people, then we are currently expecting some number of workers
        // and the loss of this worker means we should lower the worker count.
        fWorkerListsLock.lock();
        try {
            fAcquiredWorkers.remove(instance);
            // If we've notified the session that we have workers, we need to notify them again.
            if (fNumLabsNotified > 0) {
                // The new count is the last notified count minus one, not the size of
                // fAcquiredWorkers.
                notifyAcquiredWorkers(fNumLabsNotified - 1);
            }
        } finally {
            fWorkerListsLock.unlock();
        }
    }
        
    /** Fail all the outstanding tasks by cancelling them with a ResourcesUnavailableException. */
    private void failAllOutstandingTasks() {
        fSubmissionLock.lock();
        try {
            // The loop runs over a copy, so it stays valid if a cancel leads back into
            // handleTaskCleanup on this thread, which the reentrant lock allows.
            for (final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> pair
                    : new ArrayList<Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>>(fIncompleteRequests.values())) {
                final Task actualTask = pair.getFirst().getResource();
                actualTask.cancel(new ResourcesUnavailableException());
            } 
        } finally {
            fSubmissionLock.unlock();
        }
    }

    /**
     * Gives plain and broadcast futures one interface, so cleanup and dispatch treat both the same
     * way.
     */
    private interface RemoteFutureAdaptor {
        
        void appendDiary(String diary, Instance instance);

        boolean setResult(EvaluationResult result, Instance instance);

        Collection<Instance> getWorkers();

        void startedRunning(List<Instance> workers);
        
        void addCancelTask(Runnable cancelTask);
        
        void setQueued();
    }

    /**
     * Base for the jobs that acquire workers and then dispatch one queued
     * task to them.
     */
    private abstract class DispatchTaskToWorker implements Callable<TaskDispatchCompletionResult> {
        // ID of the task to dispatch.
        protected final long fID;

        private DispatchTaskToWorker(final long id) {
            fID = id;
        }
        
        /** Do the actual dispatch and return the result. */
        protected abstract TaskDispatchCompletionResult doDispatch();
        
        /** Try to acquire workers pending cancellation of a task. */
        private int callAcquireWorkers() throws ResourcesUnavailableException {
            // -1 means no acquisition has succeeded yet. acquireWorkers either returns a positive
            // count or throws, so -1 survives only when the task left fIncompleteRequests during
            // the loop. An interrupt just retries.
            int numWorkers = -1;
            while (numWorkers == -1 && workIsStillQueued()) {
                try {
                    numWorkers = acquireWorkers();
                } catch (InterruptedException i) {
                    // Ignore it, it'll get tried again by the loop.
                }
            }
            return numWorkers;
        }
        
        /**
         * Acquire the workers, and then do the actual dispatch to the workers.
         * NOTE we acquire the workers *outside* the lock on our data structures
         * such as fIncompleteRequests.
         */
        @Override
        public final TaskDispatchCompletionResult call() {
            Log.LOGGER.log(DistcompLevel.THREE, "DispatchTaskToWorker entering for task ID: " + fID);
            try {
                int numWorkers = callAcquireWorkers();
                // Checked again because the loop above also stops, with -1, when the task was
                // cancelled or dropped while waiting.
                if (!workIsStillQueued()) {
                    return TaskDispatchCompletionResult.CANCELLED_WHILE_ACQUIRING_WORKERS;
                }
                
                // We just called acquire in a loop until we got some positive number.
                assert numWorkers > 0 : "Expect to acquire >0 workers, else throw.";
                Log.LOGGER.log(DistcompLevel.FOUR, "DispatchTaskToWorker proceeding for task ID: " + fID);
                return doDispatch();
            } catch (ResourcesUnavailableException rue) {
                Log.LOGGER.log(DistcompLevel.ONE, "DispatchTaskToWorker failed to acquire workers for task ID: " + fID);
                // Failing to get workers cancels every outstanding task, not just this one, since
                // none of them could run either.
                failAllOutstandingTasks();
                return TaskDispatchCompletionResult.RESOURCES_UNAVAILABLE;
            }
        }

        protected final boolean workIsStillQueued() {
            fSubmissionLock.lock();
            try {
                return fIncompleteRequests.containsKey(fID);
            } finally {
                fSubmissionLock.unlock();
            }
        }

        /**
         * Poll the queue for a new available worker, or returns null if
         * work becomes cancelled.
         * @return an Instance just removed from the available workers queue for reuse.
         */
        protected Instance chooseWorkerOrNullIfCancelled() {
            Instance toRun = null;
            // Polling with a one-second timeout bounds how long a cancelled task keeps this single
            // executor thread, which also runs every later dispatch job, to about a second.
            while (toRun == null && workIsStillQueued()) {
                try {
                    toRun = fAvailableWorkers.poll(1, TimeUnit.SECONDS);
                } catch (InterruptedException i) {
                    // Ignored; the loop polls again.
                }
            }
            return toRun;
        }        
    }
    
    /** Class for doing the actual dispatching of one task to one worker. */
    private final class DispatchPlainTaskToWorker extends DispatchTaskToWorker {
        
        private DispatchPlainTaskToWorker(final long id) {
            super(id);
        }

        /**
         * Keep polling at 1 second intervals for some worker to become available
         * and claim it for this task. If we acquire one, and the task has been
         * cancelled, return it immediately to the queue.
         * If we aren't cancelled, and actually send the task, then hand all the 
         * details over to the RemoteFutureAdaptor for tracking the return of the
         * message asynchronously to our completion here.
         */
        @Override
        protected TaskDispatchCompletionResult doDispatch() {
            Log.LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() about to chooseWorker");
            
            // Poll the available workers until one is free or the task is cancelled.
            final Instance chosenWorker = chooseWorkerOrNullIfCancelled();
            Log.LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() chose worker: " + chosenWorker);
            if (chosenWorker == null) {
                // Cancelled while waiting for a worker.
                return TaskDispatchCompletionResult.CANCELLED_WHILE_GETTING_WORKERS;
            }
            
            // Otherwise, we got a worker, so prepare and start.
            final Task realTask;
            final EvaluationRequest realRequest;
            final RemoteFutureAdaptor futAdapt;

            // The lock is held from this check until the cancel task is registered, so a
            // cancellation cannot remove the entry between the check and the send.
            // workIsStillQueued takes the same reentrant lock again.
            fSubmissionLock.lock();
            try {
                if (!workIsStillQueued()) {
                    // The worker was already taken off fAvailableWorkers, so it must be put back,
                    // or it would never run another task.
                    makeWorkersAvailable(Arrays.asList(chosenWorker));
                    return TaskDispatchCompletionResult.CANCELLED_AFTER_GETTING_WORKERS;
                }
                
                final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> actuals =
                    fIncompleteRequests.get(fID);
                realTask = actuals.getFirst().getResource();
                realRequest = realTask.getEvaluationRequest();
                futAdapt = actuals.getSecond();
                
                // The worker is recorded on the future before sending; cleanup later returns
                // workers to the pool through getWorkers on this adaptor.
                futAdapt.startedRunning(Arrays.asList(chosenWorker));
                
                // Send the request.
                fCommGroup.sendTo(chosenWorker, realRequest, new MessageObserver() {
                    @Override
                    public void aborted(final long sequenceNum, final Instance person) {
                        handleWorkerRejectedTask(fID);
                    }

                    @Override
                    public void completed(final ReturnMessage message, final Instance person) {
                        handleTaskReturn(fID, message, person);
                    }

                    @Override
                    public void expectReturnsFrom(final long sequenceNum, final List<Instance> correspondents) {
                        // Any count other than exactly one correspondent means the chosen worker
                        // will not reply, so the task is queued again.
                        if (correspondents.size() == 1) {
                            assert correspondents.get(0).equals(chosenWorker);
                        } else {
                            handleWorkerRejectedTask(fID);
                        }
                    }
                });
                
                // Cancelling the future sends a cancellation to the chosen worker.
                futAdapt.addCancelTask(new Runnable() {
                    @Override
                    public void run() {
                        Log.LOGGER.log(DistcompLevel.THREE, "DispatchOneTaskToIdleWorker cancel task executing for ID: " + fID);
                        sendCancellationIfNecessary(realRequest.getSequenceNumber(), fID, chosenWorker);
                    }
                });
                
            } finally {
                fSubmissionLock.unlock();
            }
            Log.LOGGER.log(DistcompLevel.FIVE, "DispatchOneTaskToIdleWorker.doDispatch() complete");
            return TaskDispatchCompletionResult.NORMAL_COMPLETION;
        }
    }

    /** Class for doing the actual dispatching of one broadcast task to several workers.  */
    private final class DispatchBroadcastTaskToWorkers extends DispatchTaskToWorker {
        
        private DispatchBroadcastTaskToWorkers(final long id) {
            super(id);
        }
        
        @Override
        protected TaskDispatchCompletionResult doDispatch() {
            Log.LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask.doDispatch() entering");
            // Poll the available workers until we hold all acquired workers
            // or the task is cancelled.
            final List<Instance> acquired = new LinkedList<Instance>();
            boolean acquiredAll = false;
            while (!acquiredAll && workIsStillQueued()) {
                try {
                    Log.LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask.doDispatch() polling fAvailableWorkers");
                    final Instance toRun = fAvailableWorkers.poll(1, TimeUnit.SECONDS);
                    if (toRun != null) {
                        Log.LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask.doDispatch() acquired " + toRun);
                        acquired.add(toRun);
                    } else {
                        Log.LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask.doDispatch() acquired nothing");
                    }
                    // Checked after every poll, even an empty one, because fAcquiredWorkers can
                    // shrink when a worker is lost. The instances already held may then cover the
                    // whole set.
                    acquiredAll = checkGotAllWorkers(acquired);
                } catch (InterruptedException i) {
                    // Ignored; the loop polls again.
                }
            }
            
            if (!acquiredAll) {
                // Cancelled before all workers were taken; put back the ones we took.
                makeWorkersAvailable(acquired);
                return TaskDispatchCompletionResult.CANCELLED_WHILE_GETTING_WORKERS;
            }
            // Otherwise, we got the workers, so prepare and start.
            final EvaluationRequest realRequest;
            final RemoteFutureAdaptor futAdapt;
            
            fSubmissionLock.lock();
            try {
                if (!workIsStillQueued()) {
                    makeWorkersAvailable(acquired);
                    return TaskDispatchCompletionResult.CANCELLED_AFTER_GETTING_WORKERS;
                }

                final Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor> actuals =
                    fIncompleteRequests.get(fID);
                final Task actualTask = actuals.getFirst().getResource();
                realRequest = actualTask.getEvaluationRequest();
                futAdapt = actuals.getSecond();

                futAdapt.startedRunning(acquired);

                fCommGroup.sendTo(acquired, realRequest, new MessageObserver() {
                    @Override
                    public void completed(final ReturnMessage message, final Instance person) {
                        handleTaskReturn(fID, message, person);
                    }

                    @Override
                    public void aborted(final long sequenceNum, final Instance instance) {
                        handleWorkerRejectedBroadcastTask(sequenceNum, fID, instance);
                    }

                    @Override
                    public void expectReturnsFrom(final long currentSequenceNumber, final List<Instance> correspondents) {
                        Log.LOGGER.log(DistcompLevel.FIVE, "DispatchBroadcastTask expecting returns from  " + correspondents.size() + " workers");
                        // Reject any acquired worker that will not send a reply.
                        for (final Instance invalidInstance : acquired) {
                            if (!correspondents.contains(invalidInstance)) {
                                handleWorkerRejectedBroadcastTask(currentSequenceNumber, fID, invalidInstance);
                            }
                        }
                    }
                });

                // Cancelling the future sends a cancellation to each acquired worker.
                futAdapt.addCancelTask(new Runnable() {
                    @Override
                    public void run() {
                        // Every acquired worker received the request, so every one gets a
                        // cancellation.
                        for (final Instance toSend : acquired) {
                            Log.LOGGER.log(DistcompLevel.THREE, "DispatchBroadcastTask cancel task executing for ID: " + fID);
                            sendCancellationIfNecessary(realRequest.getSequenceNumber(), fID, toSend);
                        }
                    }
                });
            } finally {
                fSubmissionLock.unlock();
            }
            return TaskDispatchCompletionResult.NORMAL_COMPLETION;
        }   
    }


    /**
     * Record the task as outstanding and submit its dispatcher to the queue executor.
     * @param task the task to run.
     * @param remoteFuture the adaptor for the task's remote future.
     * @param dispatcher the job dispatching the task to the workers.
     */
    private void submitCommon(final DisposableObjectWrapper<? extends Task> task, 
            final RemoteFutureAdaptor remoteFuture, final Callable<TaskDispatchCompletionResult> dispatcher) {
        fSubmissionLock.lock();
        try {
            final long taskID = task.getResource().getID();
            // The entry is stored before the job is submitted, and the lock is held until the
            // cancel task is added. The job's first workIsStillQueued call therefore blocks until
            // the entry and its cancel task both exist. An existing entry with the same ID is
            // replaced.
            fIncompleteRequests.put(taskID, new Pair<DisposableObjectWrapper<? extends Task>, RemoteFutureAdaptor>(task, remoteFuture));
            Log.LOGGER.log(DistcompLevel.TWO, CLASS + ".submitCommon added task with ID: " + taskID + ", size now: " + fIncompleteRequests.size());
            // The future is marked queued only after its entry exists.
            remoteFuture.setQueued();

            // Start the dispatch job.
            final Future<TaskDispatchCompletionResult> queueFuture = fQueueExecutor.submit(dispatcher);
            // Cancelling the future stops the dispatch job and drops the task.
            remoteFuture.addCancelTask(new Runnable() {
                @Override
                public void run() {
                    Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".submitCommon cancel task executing for ID: " + taskID);
                    // Interrupts the job if it is running. Its loops ignore the interrupt and end
                    // because handleCancellation below removes the entry.
                    queueFuture.cancel(true);
                    
                    handleCancellation(taskID);
                }
            });
        } finally {
            fSubmissionLock.unlock();
        }
    }
    
    /**
     * Queue a plain task for dispatch to one worker.
     */
    private void addTaskToQueue(DisposableObjectWrapper<PlainTask> task) {
        final DispatchPlainTaskToWorker dispatcher = new DispatchPlainTaskToWorker(task.getResource().getID());
        final PlainFutureAdaptor remoteFuture = new PlainFutureAdaptor(task.getResource().getRemoteFuture());
        submitCommon(task, remoteFuture, dispatcher);
    }

    private void addBroadcastTaskToQueue(final DisposableObjectWrapper<BroadcastTask> projectedTask) {
        final DispatchBroadcastTaskToWorkers dispatcher = new DispatchBroadcastTaskToWorkers(projectedTask.getResource().getID());
        final BroadcastFutureAdaptor remoteFuture = new BroadcastFutureAdaptor(projectedTask.getResource().getRemoteFuture());
        submitCommon(projectedTask, remoteFuture, dispatcher);
    }

    /** Simply pass all these calls through to the underlying RemotePlainFuture. */
    private static class PlainFutureAdaptor implements RemoteFutureAdaptor {
        private final RemotePlainFuture fUnderlying;
        
        private PlainFutureAdaptor(final RemotePlainFuture underlying) {
            fUnderlying = underlying;
        }

        @Override
        public void appendDiary(final String diary, final Instance instance) {
            // Replies must come from the worker the task was started on.
            assert instance.equals(fUnderlying.getWorker());
            fUnderlying.appendDiary(diary);
        }

        @Override
        public boolean setResult(final EvaluationResult result, final Instance instance) {
            assert instance.equals(fUnderlying.getWorker());
            return fUnderlying.setResult(result);
        }

        @Override
        public Collection<Instance> getWorkers() {
            // Returns a one-element list for cleanup to return to the pool.
            return Arrays.asList(fUnderlying.getWorker());
        }

        @Override
        public void startedRunning(final List<Instance> workers) {
            // A plain task always runs on exactly one worker.
            assert workers.size() == 1;
            fUnderlying.startedRunning(workers.get(0));
        }

        @Override
        public void addCancelTask(final Runnable cancelTask) {
            fUnderlying.addCancelTask(cancelTask);
        }

        @Override
        public void setQueued() {
            fUnderlying.setQueued();
        }
    }
    
    /** Passes all calls through to the underlying RemoteBroadcastFuture. */
    private static class BroadcastFutureAdaptor implements RemoteFutureAdaptor {
        private final RemoteBroadcastFuture fUnderlying;

        private BroadcastFutureAdaptor(final RemoteBroadcastFuture underlying) {
            fUnderlying = underlying;
        }

        @Override
        public void appendDiary(final String diary, final Instance instance) {
            fUnderlying.appendDiary(diary, instance);
        }

        @Override
        public boolean setResult(final EvaluationResult result, final Instance instance) {
            return fUnderlying.setResult(result, instance);
        }

        @Override
        public Collection<Instance> getWorkers() {
            return fUnderlying.getWorkers();
        }

        @Override
        public void startedRunning(final List<Instance> workers) {
            fUnderlying.startedRunning(workers);
        }

        @Override
        public void addCancelTask(final Runnable cancelTask) {
            fUnderlying.addCancelTask(cancelTask);
        }

        @Override
        public void setQueued() {
            fUnderlying.setQueued();
        }
    }
}
