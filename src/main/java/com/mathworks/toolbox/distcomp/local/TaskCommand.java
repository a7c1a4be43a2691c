package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Way in which a Task object is handled by the local scheduler.
 */
public class TaskCommand extends AbstractExecutableCommand {
    /** The process that will be run */
    private Process fProcess;

    /**
     * Creator method, which returns a TaskCommand instance that 
     * has also been added to the local scheduler.
     *
     * @param cmdAndArgs command and arguments
     * @param envNames environment variable names
     * @param envValues environment variable values
     * @param logFile the name of the log file
     * @return a new TaskCommand instance
     * @throws IOException if the log directory could not be made
     */
    public static TaskCommand getNewInstance(String[] cmdAndArgs, String[] envNames, String[] envValues, String logFile) throws IOException {
        return (TaskCommand) addCommandToScheduler(new TaskCommand(cmdAndArgs, envNames, envValues, logFile));
    }

    /**
     * Protected constructor
     *
     * @param cmdAndArgs command and arguments
     * @param envNames environment variable names
     * @param envValues environment variable values
     * @param logFile the name of the log file
     * @throws IOException if the log directory could not be made
     */
    protected TaskCommand(String[] cmdAndArgs, String[] envNames, String[] envValues, String logFile)
            throws IOException {
        // A task always runs exactly one process, so min and max are both 1.
        super(cmdAndArgs, envNames, envValues, logFile, 1, 1);
    }

    /**
     * Creates a new process from the command and its
     * arguments, runs it, and blocks until it finishes running.
     * Will destroy at the end.
     *
     * @throws InterruptedException if interrupted whilst waiting for the process
     */
    private void createAndRunProcess() throws IOException, InterruptedException {
        try {
            // The log is opened in append mode, so each run adds to the same file. It is closed
            // before the process is destroyed.
            try (FileOutputStream out = new FileOutputStream(fLogFile, true)) {
                fProcess = createProcessFromBuilderWithRetry();
                // The exit code is not used here; getStateEnum reads it later from fProcess.
                ProcessUtilities.waitForProcessWithRedirection(fProcess, getStreamRedirector(), out, "");
            }
        } finally {
            // Destroying in finally also covers an interrupt while waiting. fProcess is null if it
            // was never created.
            if (fProcess != null) {
                fProcess.destroy();
            }
        }
    }

    /**
     * This method is used by the AbstractLocalCommand thread to run the process.
     * This method will call {@link #createAndRunProcess()}, which will set
     * {@link #fProcess}, then run the {@link #fProcess}, waiting for it to end.
     *
     * @param index the index of the process of this task.
     * @return a null result is presently returned.
     * @throws Exception
     */
    @Override
    public Object onRun(int index) throws Exception {
        try {
            createAndRunProcess();
        } catch (InterruptedException e) {
            //Nothing to do here.

        } catch (Exception e) {
            /*
             * If the task has been destroyed or interrupted, don't log an error, otherwise pass it up.
             */
            if (!isDestroyed() && !Thread.currentThread().isInterrupted()) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected exception during createAndRunProcess()", e);
                throw e;
            }
        } catch (Error e) {
            // Errors are always logged and rethrown.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected error during createAndRunProcess()", e);
            throw e;
        }
        return null;
    }

    /**
     * Gets the state of this Task.  Once the task is done, this is CANCELLED_STATE if the task was cancelled,
     * FINISHED_STATE if the task ended with a zero exit code, and FAILED_STATE otherwise.  Before that, the
     * state is determined by the superclass.
     *
     * @return a State instance
     */
    @Override
    protected synchronized State getStateEnum() {
        State finishedState;
        if (isDone()) {
            /*
             * Either the Task was explicitly cancelled, or it ended "naturally".
             * In the first case the exit code is indeterminate, so we look at isCancelled().
             */
            if (isCancelled()) {
                finishedState = State.CANCELLED_STATE;
            } else {
                Process process = getProcess();
                // A process that was never created counts as failed, as does any non-zero exit.
                if (process != null && process.exitValue() == 0) {
                    finishedState = State.FINISHED_STATE;
                } else {
                    finishedState = State.FAILED_STATE;
                }
            }
        } else {
            finishedState = super.getStateEnum();
        }
        return finishedState;
    }

    /**
     * Return the process
     * @return The task process
     */
    public Process getProcess() {
        return fProcess;
    }
}
