/*
 * Contract for deciding whether another attempt is allowed and for pausing between attempts.
 */
package com.mathworks.matlabserver.common.retrystrategies;

public interface RetryStrategy
{
    public boolean shouldRetry(int tries);

    public void sleepBetweenRetries(int tries) throws InterruptedException;
}
