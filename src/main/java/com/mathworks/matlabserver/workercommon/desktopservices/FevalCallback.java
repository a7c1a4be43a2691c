/*
 * Turns MATLAB's asynchronous feval into a blocking call. feval hands the function to MATLAB with
 * a fresh callback and waits on a semaphore that completed releases. It then reads the result and
 * error flag that the callback stored, fields written by the completing thread and read by the
 * waiting one.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Told when a function call that was handed to MATLAB completes: keeps what it returned and
 * whether it failed, then releases the semaphore that the caller waits on.
 */
public class FevalCallback implements CompletionObserver {
    private final Semaphore semaphore;
    private volatile Object result;
    private volatile boolean error;

    public FevalCallback(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public void completed(int status, Object result) {
        this.result = result;
        // A nonzero execution status counts as failure. The result is kept either way, and on
        // failure feval uses its string form as the fault message.
        this.error = Matlab.getExecutionStatus(status) != 0;
        semaphore.release();
    }

    public Object getResult() {
        return result;
    }

    public String getResultAsString() {
        return result == null ? null : result.toString();
    }

    public boolean isError() {
        return error;
    }

    /**
     * Calls the function on the MATLAB thread and waits for what it returns, at most the worker's
     * execution timeout.
     *
     * @throws MLSException when the call failed, timed out or the wait was interrupted
     */
    static Object feval(MatlabMCR matlab, WorkerConfig workerConfig, String function, Object... args) {
        // The caller blocks until MATLAB runs the call, so the caller must not be the MATLAB
        // thread; this is checked before anything is handed over.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        // Zero permits, so tryAcquire blocks until completed releases one or the timeout passes.
        // After a timeout the callback may still complete, but nothing reads its result.
        Semaphore semaphore = new Semaphore(0);
        FevalCallback callback = new FevalCallback(semaphore);
        matlab.feval(function, args, callback);
        try {
            if (!semaphore.tryAcquire(workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS)) {
                throw new MLSException("ComputeService.Timeout", function + " did not complete in time");
            }
        } catch (InterruptedException e) {
            throw new MLSException("ComputeService.Interrupted", function + " was interrupted", e);
        }
        if (callback.isError()) {
            throw new MLSException("MATLAB.CodeError", String.valueOf(callback.getResult()));
        }
        return callback.getResult();
    }
}
