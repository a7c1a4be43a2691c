package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * Create and run a child process for each of several tasks
 * belonging to a job.
 *
 * The constructor is private; instances are created through the static
 * getNewInstance, which also adds the command to the scheduler.
 */
public final class ConcurrentJobCommand extends AbstractConcurrentJobCommand {

    /*
     * --------
     * Methods
     * --------
     */

    public static ConcurrentJobCommand getNewInstance(final String[] climb,
                                                      final String[] env_keys,
                                                      final String[] env_values,
                                                      final String log,
                                                      final int[] worker_range) throws IOException {
        // worker_range must be exactly {min, max}; null or any other length is rejected.
        if(worker_range != null && worker_range.length == 2) {
            final ConcurrentJobCommand c = new ConcurrentJobCommand(climb,
                                                                    env_keys,
                                                                    env_values,
                                                                    log,
                                                                    worker_range[0],
                                                                    worker_range[1]);
            /* Add before returning result) */
            addCommandToScheduler(c);
            return c;
        } else {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
    }

    /**
     * @param climb     mandatory
     * @param env_keys  optional
     * @param env_values optional
     * @param log       mandatory
     * @throws IOException */
    private ConcurrentJobCommand(final String[] climb,
                                 final String[] env_keys,
                                 final String[] env_values,
                                 final String log,
                                 final int min_required,
                                 final int max_required) throws IOException {

        super(climb, env_keys, env_values, log, min_required, max_required);
    }

    @Override
    protected void waitUntilJobShouldTerminate(Vector<Future<Integer>> futures) throws InterruptedException {
        // Five seconds is a polling period, not a deadline. A timeout only returns control so
        // cancel and destroy can be rechecked.
        long waitSeconds = 5;
        do {
            try {
                /* Get each task runner's result until all have finished or cancelled. */
                for(final Future<Integer> future : futures) {

                    // Completed futures are skipped, so each pass waits only on tasks still
                    // running.
                    if(!future.isDone()) {
                        future.get(waitSeconds, TimeUnit.SECONDS);
                    }
                }
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "ConcurrentJobCommand all done.");
                // Reached only when a full pass finds every future done.
                return;
            } catch (TimeoutException timt) {
            } catch (ExecutionException excp) {
                // Thrown by Future.get when the task itself failed.
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "ConcurrentJobCommand - wait got Throwable: ", excp);
            } catch (CancellationException excp) {
            /* Thrown by Future.get. */
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "ConcurrentJobCommand - wait got Throwable: ", excp);
            } catch (InterruptedException excp) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "ConcurrentJobCommand - wait got InterruptedException: ", excp);
                // Interruption propagates, so the caller's finally block destroys the child
                // processes.
                throw excp;
            }
        } while (!isCancelled() && !isDestroyed());
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, String.format("ConcurrentJobCommand - cancelled (%b) or destroyed (%b)", isCancelled(), isDestroyed()));
    }
}
