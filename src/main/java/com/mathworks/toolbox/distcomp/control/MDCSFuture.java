package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;

/**
 * Wraps results that already exist. cancel does nothing, isRunning is always false and awaitEnd
 * returns at once. The results are returned as given, null included.
 */
public class MDCSFuture implements Future
{
    private MDCSCommandResults fResults;

    public MDCSFuture(final MDCSCommandResults results)
    {
        fResults = results;
    }
    
    public MDCSCommandResults getResults()
    {
        return fResults;
    }

    /**
     * Cancelling is not supported, so this method is a no-op.
     * @see com.mathworks.toolbox.distcomp.remote.Future#cancel()
     */
    public void cancel()
    {
        // intentionally empty
    }

    /**
     * All command results are ready.
     * @see com.mathworks.toolbox.distcomp.remote.Future#isRunning()
     */
    public boolean isRunning()
    {
        return false;
    }

    /**
     * The result is always ready, so there is nothing to wait for.
     * 
     * @see com.mathworks.toolbox.distcomp.remote.Future#awaitEnd()
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException
    {
        // intentionally empty
    }
}
