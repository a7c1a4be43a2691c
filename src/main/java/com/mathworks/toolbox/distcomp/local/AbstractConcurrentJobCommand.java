/*
 * Runs a job as one ConcurrentTaskCommand per acquired token, each submitted to its own thread in
 * a fixed pool of daemon threads, and all sharing one log file opened for appending. After
 * submitting them it blocks in the subclass hook waitUntilJobShouldTerminate. When the wait
 * returns or throws, it destroys every child process and shuts the pool down. fTaskCommands is
 * written and read only under this instance's monitor. Once the job is done and not cancelled, it
 * reports failed if any child has no process or has a nonzero exit value.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * Create and run a child process for each of several tasks
 * belonging to a job.
 */
public abstract class AbstractConcurrentJobCommand extends AbstractExecutableCommand {

    /*
     * ------------------
     * Data Members
     * ------------------
     */
    private ConcurrentTaskCommand[] fTaskCommands;

    /*
     * ------------------
     * Methods
     * ------------------
     */
    protected AbstractConcurrentJobCommand(final String[] climb,
                                           final String[] env_keys,
                                           final String[] env_values,
                                           final String log,
                                           final int min_required,
                                           final int max_required) throws IOException {
        super(climb, env_keys, env_values, log, min_required, max_required);
    }

    @Override
    protected synchronized State getStateEnum() {
        if(isDone()) {
            if(isCancelled()) {
                return State.CANCELLED_STATE;
            } else {
                /* Failed if any of the child processes exited with non zero. */
                for(ConcurrentTaskCommand r : fTaskCommands) {
                    // For example, three children exiting with 0, 0 and 1 give FAILED_STATE, and
                    // all zeros give FINISHED_STATE.
                    final Process process = r.getProcess();
                    // A runner that never obtained a process counts as a failure.
                    if(process == null || process.exitValue() != 0) {
                        return State.FAILED_STATE;
                    }
                }
                /* All child processes exited with zero. */
                return State.FINISHED_STATE;
            }
        } else {
            // While not done, the queued or running state comes from the base class.
            return super.getStateEnum();
        }
    }

    /**
     * Must block until the job should end. Returning or throwing starts the cleanup in
     * createAndRunTasks. The futures are in task index order.
     */
    protected abstract void waitUntilJobShouldTerminate(Vector<Future<Integer>> futures) throws InterruptedException;

    private void createAndRunTasks(int number_of_tasks) throws IOException, InterruptedException
    {
        // The pool has as many threads as there are tasks, so every runner starts at once. Daemon
        // threads do not keep the JVM alive.
        final ExecutorService executorService =
            Executors.newFixedThreadPool(
                number_of_tasks,
                NamedThreadFactory.createDaemonThreadFactory(
                    this.getClass().getSimpleName() + " service-",
                    PackageInfo.LOGGER
                    )
                );
        final Vector<Future<Integer>> futures = new Vector<>(number_of_tasks);

        // The try-with-resources closes the shared log stream on leaving the try, before the
        // finally destroys processes.
        try(FileOutputStream logstream = new FileOutputStream(fLogFile, true)) {
            // Filling the array under the monitor means the synchronized getStateEnum and
            // destroyAllProcesses never see it half built.
            synchronized(this) {
                /* Instantiate each task runner */
                fTaskCommands = new ConcurrentTaskCommand[number_of_tasks];
                for(int ti = 0; ti < number_of_tasks; ++ti) {
                    // Each runner gets its index and the total count. For example, with 4 tasks
                    // the indices are 0 to 3.
                    fTaskCommands[ti] = new ConcurrentTaskCommand(ti, number_of_tasks, this, logstream);
                    futures.add(executorService.submit(fTaskCommands[ti]));
                }
            }

            /* Wait */
            waitUntilJobShouldTerminate(futures);
        } finally {
            // Runs even on interruption or an IOException, so no child process outlives the wait.
            destroyAllProcesses();
            // shutdownNow interrupts runner threads that are still active.
            executorService.shutdownNow();
        }
    }

    /**
     * Map num tasks to tokens and generate the worker objects.
     */
    @Override
    public Object onRun(final int num_tokens_acquired) throws IOException, InterruptedException {
        // The token count becomes the task count. For example, 4 tokens start 4 child processes.
        assert (num_tokens_acquired > 0) : "Unexpectedly didn't get any tokens";
        try {
            createAndRunTasks(num_tokens_acquired);
        } catch (IOException excp) {
            /*
            * Don't log or rethrow the exception if the command was destroyed
            * or the thread was interrupted.
            */
            if(!isDestroyed() && !Thread.currentThread().isInterrupted()) {
                // Logged and rethrown only when the failure was not caused by destroy or
                // interruption. Otherwise the exception is dropped and onRun returns normally.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Failed to create or run tasks", excp);
                throw excp;
            }
        }
        // The result is always null. Outcome is read through getStateEnum instead.
        return null;
    }

    private synchronized void destroyAllProcesses() {
        for(final ConcurrentTaskCommand r : fTaskCommands) {
            // An entry is null if a runner's constructor threw partway through the creation loop.
            if(r != null) {
                final Process process = r.getProcess();
                if(process != null) {
                    process.destroy();
                }
            }
        }
    }

}
