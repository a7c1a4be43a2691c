package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.util.concurrent.Semaphore;

/**
 * A simple CompletionObserver implementation to capture the results of running
 * eval. 
 * 
 * Instance methods are synchronized so that it is always in a coherent state while
 * accessed from multiple threads.
 *
 */
public final class SimpleEvalCompletionObserver implements CompletionObserver {
    
    private boolean error = false;
    private String result;       
    private boolean fired = false;
    /**
     * Both mutexes are optional. When they are set, completed releases both, so two separate
     * waiters can be woken. A mutex set after completed has run is never released by this
     * observer.
     */
    private Semaphore firstMutex;
    private Semaphore secondMutex;
    
    public synchronized void setFirstMutex(Semaphore semaphore)
    {
    	firstMutex = semaphore;
    }

    public synchronized void setSecondMutex(Semaphore semaphore)
    {
    	secondMutex = semaphore;
    }

    public synchronized boolean isFired()
    {
    	return fired;
    }

    /**
     * Records the result and error state, then releases any mutexes that were set.
     */
	public synchronized void completed(int status, Object o) 
	{
		// Set under the same lock as the result, so a reader that sees fired also sees the result
		// and error state.
		fired = true;

		// A null value leaves the previous result in place, which is null if none was ever set.
		if (o != null) {
			result = o.toString();
		}

		this.error = hasExecutionError(status);

		if(firstMutex != null) firstMutex.release();
		if(secondMutex != null) secondMutex.release();
	}

    /**
     * Return the result of the completion. This returns whatever the underlying
     * MATLAB session returns as a string.
     * @return The MATLAB result text, or null if none was returned.
     */

    public synchronized String getResult() {
    	
    	return result;
    }

    /**
     * Return true if the result had exceptions running MATLAB thread, i.e. user error
     * 
     * @return true if error, otherwise false.
     */

    public synchronized boolean isError() {
    	
    	return error;
    }

	/**
	 * Check the execution status of the text that MATLAB was evaluating.
	 *
	 * @param status returned by {@link #completed(int, Object)}
	 * @return true if the execution status is not zero
	 */
    private static synchronized boolean hasExecutionError(int status) {
    	
    	// Any nonzero execution status counts as a user error.
    	return Matlab.getExecutionStatus(status) != 0;
    }
}
