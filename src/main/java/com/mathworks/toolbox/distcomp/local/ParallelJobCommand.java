package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Command to start several processes for a parallel job.
 */
public final class ParallelJobCommand extends AbstractConcurrentJobCommand {

    /**
     * Creator method, which returns a ParallelJobCommand instance that 
     * has also been added to the local scheduler.
     *
     * @param cmdAndArgs command and arguments for each process
     * @param envNames environment variable names, in addition to those inherited
     * @param envValues environment variable values, in addition to that inherited
     * @param logFile name of the log file
     * @param minMax a 2-element array specifying how many processes to launch
     * @return a ParallelJobCommand
     * @throws IOException if log directory cannot be created
     */
    public static ParallelJobCommand getNewInstance(String[] cmdAndArgs, String[] envNames, String[] envValues,
                                                    String logFile, int[] minMax) throws IOException {
        // minMax must hold exactly two values, min then max; null or any other length is rejected
        // with IllegalStateException before anything is created.
        if (minMax != null && minMax.length == 2) {
            return (ParallelJobCommand) addCommandToScheduler(new ParallelJobCommand(cmdAndArgs, envNames, envValues, logFile, minMax[0], minMax[1]));
        } else {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
    }

    /**
     * Private constructor
     *
     * @param cmdAndArgs
     * @param envNames
     * @param envValues
     * @param logFile
     * @param min
     * @param max
     * @throws IOException if directory for log file cannot be made
     */
    private ParallelJobCommand(String[] cmdAndArgs, String[] envNames, String[] envValues, String logFile, int min, int max)
            throws IOException {
        super(cmdAndArgs, envNames, envValues, logFile, min, max);
    }

    @Override
    protected void waitUntilJobShouldTerminate(Vector<Future<Integer>> processes) throws InterruptedException {
        // Polls until some process finishes or fails, or the command is cancelled or destroyed.
        // Each pass may block for one timeout per process still running.
        while (true) {
            boolean anyNonZeroExitValues = false;
            try {
                // The flag is set as soon as any process has finished, whatever its exit value.
                for (Future process : processes) {
                    boolean done = process.isDone();
                    if (done) {
                        anyNonZeroExitValues = true;
                    }
                }
                // Once one process has ended, each remaining process gets 60 seconds to follow it.
                // Otherwise each wait lasts only 5 seconds, so cancellation is noticed between
                // passes.
                long timeoutSeconds = anyNonZeroExitValues ? 60 : 5;
                for (Future<Integer> process : processes) {
                    if (process.get(timeoutSeconds, TimeUnit.SECONDS) != 0) {
                        // One process has completed unsuccessfully, and the others can follow it.
                        return;
                    }
                }
                // Every process exited with zero.
                return;
            } catch (TimeoutException timeout) {
                // Nothing to do here, return to polling again, if we haven't been cancelled
                if (anyNonZeroExitValues) {
                    // One of the processes has already finished, so don't bother with any more polling.
                    return;
                } else if (isCancelled() || isDestroyed()) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "ParallelJobCommand - cancelled (" + isCancelled() + ") or destroyed (" + isDestroyed() + ")");
                    return;
                }
            } catch (ExecutionException exe) {
                // A process that threw while running also ends the wait for the whole job.
                return;
            } catch (CancellationException exe) {
                return;
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "ParallelJobCommand - wait got InterruptedException: ", e);
                // Rethrown after logging so the caller still sees the interrupt.
                throw e;
            }
        }
    }

}
