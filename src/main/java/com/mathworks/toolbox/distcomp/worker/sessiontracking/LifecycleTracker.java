package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Logs worker and task events. Sends periodic "running" heart-beats.
 *
 * <b>Sample usage:</b>
 *
 * <pre>
 * {@code
 *   WorkerTrackable worker = new WorkerTrackable(sessionUUID);
 *   LifecycleReporter reporter = new LoggingLifecycleReporter();
 *   LifecycleTracker t = new LifecycleTracker(reporter, 1, 2);
 *   t.workerStarted(worker);
 *   for (TaskTrackable task : tasks) {
 *     t.taskStarted(task);
 *     runTask();
 *     t.taskStopped(task);
 *   }
 *   t.workerStopped(worker);
 * }
 * </pre>
 *
 * The start/stop calls are checked against the worker and task trackables
 * given to them, which are also used by the heart-beats.
 */
public final class LifecycleTracker {

    private final LifecycleReporter fLifecycleReporter;
    private final long fWorkerHeartbeatDelay;
    private final long fTaskHeartbeatDelay;
    private final ScheduledExecutorService fHeartbeatExecutor;

    /**
     * Non-null only between workerStarted and workerStopped.
     */
    private ScheduledFuture<?> fWorkerHeartbeatFuture;
    /**
     * Null means no worker session is open. workerStarted requires null and workerStopped resets
     * it, so start and stop calls must alternate.
     */
    private WorkerTrackable fCurrentWorkerTrackable = null;

    private ScheduledFuture<?> fTaskHeartbeatFuture;
    /**
     * Null means no task is open. At most one task is tracked at a time.
     */
    private TaskTrackable fCurrentTaskTrackable = null;

    /**
     * Constructs a LifecycleTracker with the specified reporter.
     *
     * @param lifecycleReporter Delegate to report events.
     * @param workerHeartbeatDelay Delay between worker heart-beats in seconds.
     * @param taskHeartbeatDelay Delay between task heart-beats in seconds.
     * @param executor Executor service for scheduling heart-beats.
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
                            final long workerHeartbeatDelay,
                            final long taskHeartbeatDelay,
                            final ScheduledExecutorService executor) {
        fLifecycleReporter = lifecycleReporter;
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // The executor is used as given, and this class never shuts it down.
        fHeartbeatExecutor = executor;
    }

    /**
     * Constructs a LifecycleTracker with the specified reporter. This constructor
     * will create a named daemon thread executor service internally.
     *
     * @param lifecycleReporter Delegate to report events.
     * @param workerHeartbeatDelay Delay between worker heart-beats in seconds.
     * @param taskHeartbeatDelay Delay between task heart-beats in seconds.
     */
    public LifecycleTracker(final LifecycleReporter lifecycleReporter,
            final long workerHeartbeatDelay,
            final long taskHeartbeatDelay) {
        fLifecycleReporter = lifecycleReporter;
        fWorkerHeartbeatDelay = workerHeartbeatDelay;
        fTaskHeartbeatDelay = taskHeartbeatDelay;
        // A single daemon thread runs every heart-beat, so worker and task beats never overlap and
        // do not keep the JVM alive.
        fHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(
            NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + "fHeartbeatExecutor-", Log.LOGGER));
    }

    /**
     * Calls {@link LifecycleReporter#reportLifecycleEvent(Trackable,
     * LifecycleEventType)} with worker started event type and starts a heart-beat.
     *
     * @throws IllegalStateException if already logged worker started with no matching worker stopped.
     *
     * @param workerTrackable the trackable representing the worker
     */
    public void workerStarted(final WorkerTrackable workerTrackable) {
        // A second workerStarted without workerStopped throws before any state changes.
        if (fCurrentWorkerTrackable != null) {
            throw new IllegalStateException("logWorkerStopped has not been called.");
        }
        // Stored before reporting so the heart-beat scheduled next reads this worker.
        fCurrentWorkerTrackable = workerTrackable;
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STARTED);
        startWorkerRunningHeartbeat();
    }

    /**
     * Calls {@link LifecycleReporter#reportLifecycleEvent(Trackable,
     * LifecycleEventType)} with worker stopped event type and stops a
     * heart-beat. {@code workerTrackable} must equal the trackable that
     * {@link #workerStarted(WorkerTrackable)} was called with.
     *
     * @throws IllegalStateException if not previously logged worker started.
     *
     * @param workerTrackable the trackable representing the worker
     */
    public void workerStopped(final WorkerTrackable workerTrackable) {
        // A null argument throws NullPointerException. With no open worker, the comparison against
        // null fails and throws IllegalStateException. An equal but distinct instance with the
        // same type, UUID and properties is accepted.
        if (!workerTrackable.equals(fCurrentWorkerTrackable)) {
            throw new IllegalStateException("logWorkerStarted has not been called with this token.");
        }
        // Cancelling before STOPPED means no new beat starts afterwards, but a beat already
        // running is not interrupted.
        stopWorkerRunningHeartbeat();
        safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.STOPPED);
        // Cleared last so the STOPPED report still carries the worker, and a later workerStarted
        // is allowed.
        fCurrentWorkerTrackable = null;
    }

    /**
     * Calls {@link LifecycleReporter#reportLifecycleEvent(Trackable, Trackable,
     * LifecycleEventType)} with task started event type and starts a
     * heart-beat.
     *
     * @throws IllegalStateException if not previously logged worker started.
     * @throws IllegalStateException if already logged task with no matching task stopped.
     *
     * @param taskTrackable the trackable for the current task.
     */
    public void taskStarted(final TaskTrackable taskTrackable) {
        // Tasks are accepted only inside an open worker session.
        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }
        if (fCurrentTaskTrackable != null) {
            throw new IllegalStateException("logTaskStopped has not been called.");
        }
        fCurrentTaskTrackable = taskTrackable;
        // Task events go through the three-argument report so the worker is logged alongside the
        // task.
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STARTED);
        startTaskRunningHeartbeat();
    }

    /**
     * Calls {@link LifecycleReporter#reportLifecycleEvent(Trackable, Trackable,
     * LifecycleEventType)} with task stopped event type and stops a
     * heart-beat. {@code taskTrackable} must equal the task that was
     * passed to {@link #taskStarted(TaskTrackable)}.
     *
     * @throws IllegalStateException if not previously logged worker
     * started.
     * @throws IllegalStateException if the given task is not the one
     * given to {@link LifecycleTracker#taskStarted(TaskTrackable)}
     *
     * @param task the task
     */
    public void taskStopped(final TaskTrackable task) {
        if (fCurrentWorkerTrackable == null) {
            throw new IllegalStateException("logWorkerStarted has not been called.");
        }
        // A null task throws NullPointerException. With no open task, the comparison against null
        // fails and throws IllegalStateException.
        if (!task.equals(fCurrentTaskTrackable)) {
            throw new IllegalStateException("logTaskStarted has not been called with this task token.");
        }
        // Same ordering as workerStopped: cancel the beat, report STOPPED, then clear the task.
        stopTaskRunningHeartbeat();
        safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.STOPPED);
        fCurrentTaskTrackable = null;
    }

    /**
     * Schedules the worker "running" heart-beat.
     */
    private void startWorkerRunningHeartbeat() {
        fWorkerHeartbeatFuture = scheduleHeartBeat(new Runnable() {
            @Override
            public void run() {
                // Reads the field each time the beat fires on the executor thread, not once when
                // it is scheduled.
                safeReportLifecycleEvent(fCurrentWorkerTrackable, WorkerLifecycleEventTypes.RUNNING);
            }
        }, fWorkerHeartbeatDelay);
    }

    /**
     * Stops the worker "running" heart-beats.
     */
    private void stopWorkerRunningHeartbeat() {
        stopHeartBeat(fWorkerHeartbeatFuture);
        fWorkerHeartbeatFuture = null;
    }

    /**
     * Schedules the task "running" heart-beat.
     */
    private void startTaskRunningHeartbeat() {
        fTaskHeartbeatFuture = scheduleHeartBeat(new Runnable() {
            @Override
            public void run() {
                // Reads both fields each time the beat fires on the executor thread.
                safeReportLifecycleEvent(fCurrentWorkerTrackable, fCurrentTaskTrackable, WorkerLifecycleEventTypes.RUNNING);
            }
        }, fTaskHeartbeatDelay);
    }

    /**
     * Stops the task heart-beat.
     */
    private void stopTaskRunningHeartbeat() {
        stopHeartBeat(fTaskHeartbeatFuture);
        fTaskHeartbeatFuture = null;
    }

    /**
     * Schedules the provided "running" heart-beat runnable with the specified delay.
     *
     * @param heartBeatRunnable Runnable to report heart-beat.
     * @param heartbeatDelay the delay interval between events in seconds
     * @return A future to cancel the heart-beat.
     */
    private ScheduledFuture<?> scheduleHeartBeat(final Runnable heartBeatRunnable, final long heartbeatDelay) {
        // The first beat fires after one full delay, not at once. Each later beat waits the delay
        // after the previous one ends. For example, with a delay of 2 and a reporter taking 1
        // second, beats start at about 2s, 5s and 8s.
        return fHeartbeatExecutor.scheduleWithFixedDelay(heartBeatRunnable, heartbeatDelay, heartbeatDelay, TimeUnit.SECONDS);
    }

    /**
     * Cancels the provided future.
     *
     * @param future Future to cancel
     */
    private void stopHeartBeat(final ScheduledFuture<?> future) {
        // false lets a beat that is already reporting finish instead of interrupting it.
        future.cancel(false);
    }

    /**
     * Calls the lifecycle reporter directly and logs anything thrown.
     *
     * @param worker Trackable representing the worker
     * @param eventType The type of event being reported
     */
    private void safeReportLifecycleEvent(final WorkerTrackable worker, final LifecycleEventType eventType) {
        try {
            fLifecycleReporter.reportLifecycleEvent(worker, eventType);
        } catch (Throwable t) {
            // Swallowing the throwable keeps state changes going and keeps the fixed-delay beat
            // alive, because a task that throws gets no further runs.
            Log.LOGGER.log(Level.ALL, "Exception while reporting " + eventType + " lifecycle event.", t);
            // With assertions enabled, the AssertionError escapes to the caller, or ends the
            // heart-beat schedule when raised on the executor thread.
            assert false : "Unexpected exception from LifecycleReporter";
        }
    }

    /**
     * Calls the lifecycle reporter directly and logs anything thrown.
     *
     * @param worker Reference to the executing worker
     * @param task Current task executing on the worker
     * @param eventType The type of event being reported
     */
    private void safeReportLifecycleEvent(final WorkerTrackable worker,
                                          final TaskTrackable task,
                                          final LifecycleEventType eventType) {
        try {
            fLifecycleReporter.reportLifecycleEvent(worker, task, eventType);
        } catch (Throwable t) {
            Log.LOGGER.log(Level.ALL, "Exception while reporting " + eventType + " lifecycle event.", t);
            assert false : "Unexpected exception from LifecycleReporter";
        }
    }

}
