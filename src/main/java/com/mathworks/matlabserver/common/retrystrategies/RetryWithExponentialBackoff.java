/*
 * Retry policy that allows up to maxTries attempts and sleeps a randomized, exponentially growing
 * delay between them, capped at maxDelayMs. Callers pass the number of attempts made so far to
 * both shouldRetry and sleepBetweenRetries, and both stop once that count reaches maxTries.
 */
package com.mathworks.matlabserver.common.retrystrategies;

import java.util.logging.Logger;

public class RetryWithExponentialBackoff implements RetryStrategy {

    private static final Logger logger
            = Logger.getLogger(RetryWithExponentialBackoff.class.getName());

    private final int maxTries; // Maximum of 1 attempt and maxTries-1 retries
    private final long initialDelayMs;
    private final long maxDelayMs;

    public RetryWithExponentialBackoff( int maxTries, long initialDelayMs, long maxDelayMs) {
        this.maxTries = maxTries;
        this.initialDelayMs = initialDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    @Override
    public boolean shouldRetry(int tries) { // Indexed from 1
        // With maxTries 3, tries 1 and 2 return true and tries 3 returns false; a maxTries of 1 or
        // less never retries.
        return tries < maxTries;
    }

    @Override
    public void sleepBetweenRetries(int tries) throws InterruptedException {
        //tries are indexed from 1
        if(tries < maxTries){
            // Example: initialDelayMs 100 and tries 3 give 4 * 100 times a factor in [1, 2), so
            // 400 to 800 ms, before the maxDelayMs cap.
            long delayMs = calculateDelay(tries);
            logger.info("Sleep before retry : " + delayMs + " ms");
            Thread.sleep(delayMs);
        }
    }

    private long calculateDelay(int tries){
        // Delay = min(2^(tries-1) * initialDelayMs * random[1, 2), maxDelayMs)
        return Math.min(maxDelayMs,
                Math.round(Math.pow(2,tries-1) * initialDelayMs * (Math.random() + 1)));
    }


    public String toString() {
        return String.format("Exponential Retry Strategy configuration: maxTries=[%d], initialDelayMs=[%d], maxDelayMs=[%d]", maxTries, initialDelayMs, maxDelayMs);
    }
}
