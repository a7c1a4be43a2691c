/*
 * Carries an feval request onto the MATLAB thread and fills the caller's response object in place.
 * The caller owns that response and must wait on the semaphore before reading it, because the
 * result, the error flag and the fault are all written here.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;

import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * Runs on the MATLAB thread: calls the requested function, puts what it returned or its error in
 * the response, then releases the semaphore that the requesting thread waits on.
 */
class FevalTask implements Runnable {
    private final FevalRequestMessageDO request;
    private final FevalResponseMessageDO response;
    private final Semaphore semaphore;

    FevalTask(AbstractEval eval, FevalRequestMessageDO request, FevalResponseMessageDO response, Semaphore semaphore) {
        this.request = request;
        this.response = response;
        this.semaphore = semaphore;
    }

    @Override
    public void run() {
        try {
            // A null argument list becomes an empty array, so a request without arguments calls
            // the function with none.
            final Object[] argin = request.getArgin() == null ? new Object[0] : request.getArgin();
            response.setResult(Matlab.mtFeval(request.getFilename(), argin, request.getNargout()));
        } catch (Exception e) {
            AbstractEval.logger.log(Level.WARNING, "feval of " + request.getFilename() + " failed", e);
            response.setError(true);
            response.setFault(new MessageFaultDO("MATLAB.CodeError", e.getMessage()));
        } finally {
            // Released whether the call succeeded or failed, so the waiter never blocks forever
            // after an exception.
            semaphore.release();
        }
    }
}
