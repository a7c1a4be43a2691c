package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;

/**
 * A collection of utilities related to Process management.
 */
public class ProcessBuilderUtils {
    
    /**
     * Its delay returns immediately, so retries are paced only by sleep_time.
     */
    private static class NullDelayer implements Delayer
    {
        public void delay() throws InterruptedException
        {
            // deliberately do nothing
        }
    }
    
    public static interface Delayer
    {
        public void delay() throws InterruptedException;
    }
    /**
     * Create an object Delayer that will do nothing, e.g., for use with createProcessFromBuilderWithRetry
     * @return a Delayer that does not delay
     */
    public static Delayer nullDelayer() { return new NullDelayer(); }
    
    private ProcessBuilderUtils() {}

    /**
     * Helper function used in launching processes. If starting the process throws an IOException,
     * we try again after a delay.
     *
     * If we don't get an IOException then we've succeeded and we simply return the Process object.
     *
     * @param processBuilder the builder to use.
     * @param delayer        called before each attempt to start the process
     * @param num_retries    number of times to try to start the process
     * @param sleep_time     time in ms between retries
     * @return the process built by the supplied process builder
     * @throws java.io.IOException if we've exhausted our retries
     */
    public static Process createProcessFromBuilderWithRetry(ProcessBuilder processBuilder, Delayer delayer, int num_retries, int sleep_time) throws IOException, InterruptedException {
        // num_retries counts total attempts. For example, 3 gives three start attempts with two
        // sleeps between them, and 0 or 1 still makes one attempt.
        int retriesLeft = num_retries;
        try {
            while (true ) {
                try
                {
                    // Runs before every attempt, including the first. An InterruptedException from
                    // here or from the sleep ends the retries at once.
                    delayer.delay();
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "About to call ProcessBuilder.start");

                    return processBuilder.start();
                }
                catch (IOException e) {
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Caught an IOException", e);

                    // Only IOException is retried. The last one is rethrown unchanged.
                    if (--retriesLeft <= 0)
                    {
                        throw e;
                    }
                    Thread.sleep( sleep_time );
                }
            }
        }
        finally {
            // Logged on success, on exhausted retries and on interruption alike.
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Exiting createProcessFromBuilderWithRetry");
        }
    }
}
