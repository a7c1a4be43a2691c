/*
 * Runs MATLAB code on the current MVM and turns the outcome into EvalResponseMessageDO objects.
 * executionEval submits a request with its own string writers and blocks until the request
 * finishes. executeAsyncEval submits a request without waiting and hands the wait to a pooled
 * thread, which releases the caller's semaphore when the request ends. The remaining helpers build
 * responses from captured text or from an exception.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.AbstractEval;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;

import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractMvmEval extends AbstractEval {
    private final Logger logger = Logger.getLogger(AbstractMvmEval.class.getName());
    /**
     * The cached pool creates threads as needed, so each pending async eval ties up one thread
     * while it waits on its future.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public EvalResponseMessageDO executionEval(EvalRequestMessageDO evalRequest) {
        EvalResponseMessageDO evalResponse = new EvalResponseMessageDO();
        final MVM mvm = MvmFactory.getCurrentMVM();
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        String mcode = evalRequest.getMcode();
        try {
            final StringWriter evalOutput = new StringWriter();
            final StringWriter evalError = new StringWriter();

            MatlabEvalRequest mvmRequest = new MatlabEvalRequest(mcode, evalOutput, evalError);
            mvmRequest.setExternal(false);

            FutureResult<Object> result = mvm.getExecutor().submit(mvmRequest);
            // Blocks until the eval ends; any exception thrown here goes to the catch, which sets
            // only the fault and the error flag and leaves the response string and uuid unset.
            result.get();

            // Any error text replaces the output entirely: error "" with output "ans = 1" gives
            // "ans = 1", but any non-empty error text returns only the error.
            evalResponse.setResponseStr((evalError.getBuffer().length() > 0 ? evalError : evalOutput).getBuffer().substring(0));
            evalResponse.setUpdate(true);
            evalResponse.setUuid(evalRequest.getUuid());
            evalResponse.setError(evalError.getBuffer().length() > 0);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            evalResponse.setFault(FaultUtils.create(e));
            evalResponse.setError(true);
        }

        return evalResponse;
    }

    /**
     * The permit is released once per call, whether the eval succeeds or fails; authoringEval
     * acquires the permit before this call and acquires again afterwards to wait for it.
     */
    protected void executeAsyncEval(MatlabEvalRequest request, final Semaphore binarySemaphore) {
        MVM mvm = MvmFactory.getCurrentMVM();
        final FutureResult<Object> evalFuture = mvm.getExecutor().submit(request);

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value from get is discarded; only the fact that the eval has finished
                    // matters here.
                    evalFuture.get();
                }
                catch (Exception e) {
                    // The result is ignored; the semaphore is released either way.
                }
                finally {
                    binarySemaphore.release();
                }
            }
        });
    }

    /**
     * Appends output, then error text, with no separator; a null part is skipped, so two nulls
     * give "".
     */
    protected String createResponseStr(String evalWriterSink, String errWriterSink) {
        StringBuilder retval = new StringBuilder();
        if (evalWriterSink != null) {
            retval.append(evalWriterSink);
        }

        if (errWriterSink != null) {
            retval.append(errWriterSink);
        }

        return retval.toString();
    }

    protected EvalResponseMessageDO createResponseFromException(String uuid, Exception e) {
        EvalResponseMessageDO evalMessage = new EvalResponseMessageDO();
        evalMessage.setUuid(uuid);
        evalMessage.setFault(FaultUtils.create(e));
        evalMessage.setError(true);

        return evalMessage;
    }

    protected EvalResponseMessageDO createResponseFromWriters(String uuid, String evalWriterStr, String errWriterStr) {
        EvalResponseMessageDO evalMessage = new EvalResponseMessageDO();
        evalMessage.setResponseStr(createResponseStr(evalWriterStr, errWriterStr));
        // Whitespace-only error text is still appended to the response, but it does not set the
        // error flag.
        evalMessage.setError(isError(errWriterStr));
        evalMessage.setUuid(uuid);

        return evalMessage;
    }

    /**
     * True only for non-null text that contains at least one non-whitespace character.
     */
    protected boolean isError(String errWriterStr) {
        return !StringUtils.isBlank(errWriterStr);
    }
}
