/*
 * Connects JSON-carrying requests to MATLAB. Gson parses each argument string separately into a
 * generic Java value, the function runs on the MATLAB thread, and its return value is serialized
 * back into one JSON string. The response is shared with the requesting thread and filled in
 * place, so that thread must wait on the semaphore before reading it.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.google.gson.Gson;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;

import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * Runs on the MATLAB thread: calls the requested function with the arguments decoded from their
 * JSON texts, and answers what it returned as JSON text. The semaphore that the requesting thread
 * waits on is released at the end.
 */
class OpaqueFevalTask implements Runnable {
    /**
     * Gson instances are thread-safe, so one static instance serves every task.
     */
    private static final Gson gson = new Gson();

    private final FEvalOpaqueRequestMessageDO request;
    private final FEvalOpaqueResponseMessageDO response;
    private final Semaphore semaphore;

    OpaqueFevalTask(AbstractEval eval, FEvalOpaqueRequestMessageDO request, FEvalOpaqueResponseMessageDO response, Semaphore semaphore) {
        this.request = request;
        this.response = response;
        this.semaphore = semaphore;
    }

    @Override
    public void run() {
        try {
            final String[] arguments = request.getArguments();
            final Object[] argin = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                // Parsing into Object gives Gson's generic types, e.g. "[1,2]" becomes a List of
                // Doubles and "3" a Double.
                argin[i] = gson.fromJson(arguments[i], Object.class);
            }
            response.setResults(gson.toJson(Matlab.mtFeval(request.getFunction(), argin, request.getNargout())));
        } catch (Exception e) {
            AbstractEval.logger.log(Level.WARNING, "feval of " + request.getFunction() + " failed", e);
            response.setFault(FaultUtils.create(e));
            response.setError(true);
        } finally {
            semaphore.release();
        }
    }
}
