package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Interface for classes supporting parfor execution
 */
public interface ParforController {
    /**
     * Interface for making new controllers.
     */
    interface Factory {
        /**
         * Create a new controller for the given service
         */
        ParforController build(SessionService service) throws SessionDestroyedException, CannotAcquireLabsException;
    }
    
    /**
     * Any immediately-required initialization is performed here
     *
     * @return an integer representing the number of labs actually acquired 
     */
    public int acquireLabs(int numTagsForAcquisition) throws SessionDestroyedException;

    /**
     *  Wait for tasks to have completed.
     *
     *  @return true if we can guarantee that all non-aborted tasks have completed.
     *               Determination of whether a task has completed is dependent on
     *               the implementation.
     *          false if we can't guarantee to have waited for all non-aborted tasks.
     */
    boolean awaitCompleted(int numLabs, TimeUnit unit);

    /**
     * Report that the remote side is about to enter a new parfor, with the
     * indicated initialization data. This must be invoked before adding
     * intervals
     */
    public void beginLoop(ByteBufferHandle[] initializationData);
    
    /**
     * Add a new parfor interval to the interval queue
     */
    public boolean addInterval(final int tag, ByteBufferHandle[] intervalData);

    /**
     * Add a final parfor interval to the interval queue. This must be called
     * exactly once after beginLoop is called
     */
    public boolean addFinalInterval(final int tag, ByteBufferHandle[] intervalData);

    /**
     * Return the queue of completed intervals
     */
    public BlockingQueue<IntervalResult> getIntervalCompleteQueue();

    /**
     * Tell the controller to shut down now
     */
    public void interrupt();

    /**
     * Interrupt due to an error, such as a lost worker
     */
    public void interruptOnError();

    /**
     * Access the object used to collect output during loop execution.
     */
    public DrainableOutput getDrainableOutput();
    
    /**
     * Results are taken from getIntervalCompleteQueue, each carrying its interval's tag. Check
     * hasError first: getResult is valid only when it is false, and getError only when it is true.
     * isWorkerAbortedError separates worker-side aborts from client-initiated ones.
     */
    public interface IntervalResult {
        /*
         * Return the tag associated with the interval result
         */
        int getTag();
        
        /*
         * True if an error occurred on the worker, false otherwise
         */
        boolean hasError();
        
        /*
         * Call only if hasError is false; return the single or multiple results for the
         * interval.
         */
        Object getResult();
        
        /*
         * Call only if hasError is true; return the exception or multiple exceptions for the interval
         */
        Object getError();
        
        /*
         * Return true if the error is the case where a worker aborts the task and it was not a client-initiated
         * abort. False otherwise. If hasError returns false, the value of this call is irrelevant.
         */
        boolean isWorkerAbortedError();
    }
}
