package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.workercommon.client.ClientContext;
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
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract class for common eval logic between Synchronous and Asynchronous MVM interfaces.
 * 
 */
public abstract class AbstractMvmEval extends AbstractEval {

    private final static Logger logger = Logger.getLogger(AbstractMvmEval.class.getName());

    /*
     * Daemon thread pool used to wait for requests submitted to MATLAB to finish.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "abstract mvm eval");
            // Daemon threads, so a thread still waiting on an unfinished eval does not keep the
            // JVM running.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public EvalResponseMessageDO executionEval(final EvalRequestMessageDO evalRequest) {
        EvalResponseMessageDO evalResponse = new EvalResponseMessageDO();
        MVM mvm = MvmFactory.getCurrentMVM();

        // The get() below blocks until MATLAB finishes the request, so this method must be called
        // off the MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        String mcode = evalRequest.getMcode();

        try {
            StringWriter evalOutput = new StringWriter();
            StringWriter evalError = new StringWriter();
            MatlabEvalRequest mvmRequest = new MatlabEvalRequest(mcode, evalOutput, evalError);
            mvmRequest.setExternal(false);
            FutureResult future = mvm.getExecutor().submit(mvmRequest);
            future.get(); // blocks until request is finished
            // Any stderr text replaces the output entirely, so stdout is dropped whenever the eval
            // wrote an error.
            evalResponse.setResponseStr((evalError.getBuffer().length() > 0 ? evalError : evalOutput).getBuffer().substring(0));
            evalResponse.setUpdate(true);
            evalResponse.setUuid(evalRequest.getUuid());
            // Any stderr output counts as an error here, even whitespace, unlike isError(), which
            // ignores blank text.
            evalResponse.setError(evalError.getBuffer().length() > 0);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            evalResponse.setFault(FaultUtils.create(e));
            evalResponse.setError(true);
        }

        return evalResponse;
    }

    /**
     * Submits the request and returns at once. A pool thread waits for it to finish and then
     * releases binarySemaphore, so the caller waits by acquiring that semaphore.
     */
    protected void executeAsyncEval(MatlabEvalRequest request, final Semaphore binarySemaphore) {
        request.setSuppressDebugControlOutput(true);
        logger.info("Submitting request to MVM  on thread " + Thread.currentThread().getId() + ": " + request.getCommand());

        MVM mvm = MvmFactory.getCurrentMVM();
        final FutureResult evalFuture = mvm.getExecutor().submit(request);

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    evalFuture.get(); // blocks until request is finished
                    logger.info("Eval completed successfully");
                } catch (Exception mee) {
                    logger.warning("Error while waiting for eval to finish: " + mee);
                } finally {
                    // The release is in finally, so it also happens when get() throws. Otherwise
                    // the caller would stay blocked until its timeout, or forever.
                    ClientContext.clearCurrentClientContext();
                    binarySemaphore.release();
                }
            }
        });
    }

    /**
     * Creates {@link EvalResponseMessageDO} containing exception information
     * @param uuid the UUID for the current eval
     * @param e the Exception to transfer to the MessageDO
     * 
     * @return {@link EvalResponseMessageDO} containing exception information
     */
    protected EvalResponseMessageDO createResponseFromException(String uuid, Exception e) {
        EvalResponseMessageDO evalMessage = new EvalResponseMessageDO();
        evalMessage.setResponseStr(FaultUtils.createResponse(e));
        evalMessage.setFault(FaultUtils.create(e));
        evalMessage.setUuid(uuid);
        evalMessage.setError(true);

        return evalMessage;
    }
    
    /**
     * Checks whether the given error output contains anything other than whitespace
     * @param errWriterStr the error output of an eval
     * @return true if the error output is not blank
     */
    protected boolean isError(String errWriterStr) {
        return StringUtils.isNotBlank(errWriterStr);
    }
}
