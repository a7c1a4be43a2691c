/*
 * Blocks a caller until a PollTask reports completion or a timeout elapses. A single daemon
 * scheduler thread, shared by every instance, runs an IsCompleteRunner at a fixed rate. The runner
 * releases a semaphore permit when the task returns true, and the waiting caller takes that permit
 * with a timed acquire. The static helper wraps the instance method and turns any failure into
 * false.
 */
package com.mathworks.matlabserver.common.util.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polling service for use in polling for arbitrary conditions.
 * For example, you might poll every 2 seconds for up to 10 seconds while waiting for a MATLAB worker instance
 * to come online.
 * Most of the polling intervals should be high (e.g. all should be greater than a few seconds)
 *
 */
public class PollService {
    private static final Logger logger = Logger.getLogger(PollService.class.getName());

    /**
     * One thread serves every poll in the process, so a slow isComplete delays all other polls;
     * the daemon flag keeps it from holding the JVM open.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final ScheduledExecutorService sharedSchedulerThreadSafe = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override public Thread newThread(final Runnable r) {
                final Thread thread = new Thread(r);
                thread.setName("poll service");
                thread.setDaemon(true);
                return thread;
            }
    });

    private final PollTask pollTask;

    /**
     * Unlike the instance method, this never throws: the IllegalStateException or any other
     * Exception is logged and reported as false, the same as a timeout.
     */
    public static boolean tryWaitUntilTaskComplete(final PollTask pollTask, final long timeout, final TimeUnit timeoutUnits, final long taskPeriod, final TimeUnit taskUnits){

        final PollService pollService = new PollService(pollTask);
        boolean isTaskComplete = false;
        try {
            isTaskComplete = pollService.tryWaitUntilTaskComplete(timeout, timeoutUnits, taskPeriod, taskUnits);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Error", e);
        }
        return isTaskComplete;

    }

    public PollService(final PollTask pollTask) {
        logger.info("Creating PollService");
        this.pollTask = pollTask;
    }

    /**
     *
     * @param timeout the maximum time to wait
     * @param timeoutUnits the time unit of the timeout argument
     * @param taskPeriod the delay between task runs
     * @param taskUnits the time unit of the taskPeriod argument
     * @return true if the task completed within the specified time limit, false otherwise
     */
    public boolean tryWaitUntilTaskComplete(final long timeout, final TimeUnit timeoutUnits, final long taskPeriod, final TimeUnit taskUnits){
        boolean isTaskComplete = false;
        // Starts with one permit and the acquire below takes it, so the timed tryAcquire can
        // succeed only after the runner releases one.
        final Semaphore semaphore = new Semaphore(1);
        ScheduledFuture future = null;
        final Runnable runnable = new IsCompleteRunner(semaphore);
        try{
            //  Decrement the available permits by 1.  This should presumably get to 0, but just in case there
            //  is some weird multi-threaded situation where one releases the permits just as another one starts.
            semaphore.acquire();
            // The first check runs one taskPeriod after scheduling, then every taskPeriod after
            // that; with a 10 second timeout and a 2 second period, the task is checked about five
            // times.
            future = sharedSchedulerThreadSafe.scheduleAtFixedRate(runnable, taskPeriod, taskPeriod, taskUnits);
            //  Block here until the runnable has captured the only permit (by calling semaphore.release after being true),
            //  indicating that the isComplete method returned true or timeout is reached.
            if (semaphore.tryAcquire(timeout, timeoutUnits)){
                isTaskComplete = true;
            } else {
                logger.warning("PollService task did not complete in the specified time limit: " + timeout + " " + timeoutUnits);
            }
        } catch (final Throwable t){
            logger.log(Level.SEVERE, "Error", t);
            throw new IllegalStateException(t);
        } finally {
            // Stops further checks whatever the outcome; cancel(true) may interrupt an isComplete
            // call that is in progress.
            if (future != null && !future.isCancelled()){
                future.cancel(true);
            }
            if (semaphore != null){
                semaphore.release();
            }
        }
        return isTaskComplete;
    }

    private class IsCompleteRunner implements Runnable {
        private final Semaphore semaphore;

        public IsCompleteRunner(final Semaphore semaphore) {
            this.semaphore = semaphore;
        }

        /**
         * An exception from isComplete is logged and counted as not complete, so polling continues
         * until the next run or the timeout.
         */
        @Override public void run() {
            boolean isComplete = false;
            try {
                isComplete = pollTask.isComplete();
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Error", e);
            } finally {
                if (isComplete && semaphore != null){
                    semaphore.release();
                }
            }
        }
    }

}
