/*
 * Runs a feval-style task on its own daemon thread by calling the MATLAB function named in
 * TASK_EVALUATION_FUNCTION with the request's data, asking for two outputs. If the first output is
 * a status code meaning code was missing, it sends a RequestAdditionalSources command to the
 * client process and blocks on a semaphore until the client replies, the send is aborted or there
 * are no recipients. Then it evaluates once more. On the client, that command fevals the
 * add-sources function on the MATLAB thread and replies from the AWT event thread with a
 * TrivialReturnMessage holding any failure. The request's byte buffers are freed in a finally
 * block once the attempts end.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.MDispatchableCommand;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Writer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * TaskQueue-based pmode implementation of {@link EvaluationRequest} for asynchronous execution of
 * feval-style jobs.
 */
final class FevalEvaluationRequest extends DefaultTaskQueueRequest {
    
    /**
     * MATLAB function run on the worker for each attempt; it receives the whole request data as
     * its single argument.
     */
    private static final String TASK_EVALUATION_FUNCTION = "parallel.internal.queue.evaluateRequest";
    /**
     * The first output is a status code and the second is the result; isMissingSourceProblem only
     * reads results of exactly this length.
     */
    private static final int TASK_EVALUATION_FUNCTION_NARGSOUT = 2;
    
    /**
     * MATLAB function the client process fevals when a worker reports missing code.
     */
    private static final String REQUEST_ADDITIONAL_SOURCES_FUNCTION = "parallel.internal.queue.addSources";
    
    private static final String CLASS = "FevalEvaluationRequest";

    private static final long serialVersionUID = -545936559244929059L;

    FevalEvaluationRequest(final long taskID, final Object data) {
        super(taskID, data);
    }
    
    /**
     * Reply to a RequestAdditionalSources command: the command's sequence number lets the sender's
     * observer match it, and the problem is the feval failure or null.
     */
    private static final class TrivialReturnMessage implements ReturnMessage {

        private final long fSequence;

        private TrivialReturnMessage(final long sequence, final Exception problem) {
            fSequence = sequence;
            fProblem = problem;
        }

        @Override
        public long getOriginalSequenceNumber() {
            return fSequence;
        }
        
        /**
         * Not final because the MATLAB-thread callback sets it after construction, before the
         * AWT-thread callback returns the message.
         */
        private Exception fProblem;

        public Exception getProblem() {
            return fProblem;
        }
        
        private void setProblem(final Exception e) {
            fProblem = e;
        }
    }
    
    
    // This is something that the Client process will handle.
    private static final class RequestAdditionalSources extends MDispatchableCommand {
        
        /**
         * Both fields travel with the command, so the client knows which task failed and what the
         * failed evaluation returned.
         */
        private final long fTaskID;
        private final Object fEvaluationResult;
        
        private RequestAdditionalSources(
                final long taskID,
                final Object result) {
            fTaskID = taskID;
            fEvaluationResult = result;
        }

        @Override
        public void dispatch(
                final ReturnGroup returnGroup,
                final Instance source,
                final SessionService service) {
            
            Log.LOGGER.log(
                    DistcompLevel.TWO,
                    "FevalEvaluationRequest.dispatch(), about to request sources for: " + fTaskID);
            // Created before the worker starts, with no problem, so the anonymous MatlabWorker can
            // record a failure in it and later send it.
            final TrivialReturnMessage returnMessage = new TrivialReturnMessage(getSequenceNumber(), null);
            
            final MatlabWorker<Object> task = new MatlabWorker<Object>() {

                public Object runOnMatlabThread() {
                    Log.LOGGER.log(
                            DistcompLevel.TWO,
                            "FevalEvaluationRequest.runOnMatlabThread() about to feval.");
                    // We have nothing to give back as a return value.
                    try {
                        // Passes the task ID and the whole two-value result of the failed
                        // evaluation, and requests no outputs.
                        feval(REQUEST_ADDITIONAL_SOURCES_FUNCTION, new Object [] { fTaskID, fEvaluationResult}, 0);
                    } catch (final Exception e) {
                        Log.LOGGER.log(
                                DistcompLevel.ZERO,
                                "FevalEvaluationRequest.runOnMatlabThread() failed to feval.",
                                e);
                        // A failure is recorded rather than rethrown, so a reply is still sent and
                        // the waiting worker thread is released either way.
                        returnMessage.setProblem(e);
                    }
                    Log.LOGGER.log(
                            DistcompLevel.TWO,
                            "FevalEvaluationRequest.runOnMatlabThread() did feval.");
                    return null;
                }

                public void runOnAWTEventDispatchThread(final Object result) {
                    Log.LOGGER.log(
                            DistcompLevel.TWO,
                            "FevalEvaluationRequest.runOnAWTEventDispatchThread() about to return a message.");
                    // Runs after runOnMatlabThread has finished, so the message already holds any
                    // problem set there.
                    returnGroup.returnTo(source, returnMessage);
                }
            };
            
            task.start();
        }
    }

    /**
     * Inner, not static, so it reads the enclosing request's task ID, data and byte buffers;
     * evaluate runs it on a dedicated thread.
     */
    private final class EvaluationWithRetry implements Callable<Object> {

        private final SessionService fService;
        private final Writer fOutWriter;
        private final Writer fErrWriter;
        
        private EvaluationWithRetry(
                final SessionService service,
                final Writer outWriter,
                final Writer errWriter) {
            fService = service;
            fOutWriter = outWriter;
            fErrWriter = errWriter;
        }
        
        // Expects the results object from an evaluation, looks inside,
        // and determines whether there is a missing file problem.
        @SuppressWarnings("boxing")
        private boolean isMissingSourceProblem(final Object result) {
            Log.LOGGER.log(
                    DistcompLevel.THREE,
                    "FevalEvaluationRequest entering isMissingSourceProblem()");
            // The two return values of the evaluation arrive packed into an Object[].
            if (result instanceof Object[]) {
                final Object [] twoValues = (Object []) result;
                if ((twoValues.length == TASK_EVALUATION_FUNCTION_NARGSOUT) &&
                        (twoValues[0] instanceof double [])) {
                    final double [] v = (double []) twoValues[0];
                    // Defaults to an error code when the first value is not a scalar; for example,
                    // an empty double array yields EVALUATION_ERROR and so false.
                    int returnCode = FevalEvaluationStatus.EVALUATION_ERROR;
                    if (v.length == 1) {
                        // The cast truncates; 2.0 gives CODE_NOT_FOUND_DURING_DESERIALIZATION and
                        // 3.0 gives EVALUATION_RESULTED_IN_UNDEFINED_FUNCTION, both true, while
                        // 0.0 or 1.0 gives false.
                        returnCode = (int) v[0];
                    }
                    Log.LOGGER.log(
                            DistcompLevel.THREE,
                            "FevalEvaluationRequest in isMissingSourceProblem() - found return code: " + returnCode);
                    return (returnCode == FevalEvaluationStatus.CODE_NOT_FOUND_DURING_DESERIALIZATION ||
                            returnCode == FevalEvaluationStatus.EVALUATION_RESULTED_IN_UNDEFINED_FUNCTION);
                }
            }
            // A non-array, a wrong length or a non-double first element all count as no
            // missing-source problem, so call returns the first result unchanged.
            Log.LOGGER.log(
                    DistcompLevel.THREE,
                    "FevalEvaluationRequest isMissingSourceProblem() failed to interpret return from MATLAB.");
            return false;
        }
        
        // This makes one invocation of the MATLAB evaluation request.
        // The caller of initiate() should get the future and await its completion.
        private Future<Object> initiate() {
            // A new request is built from getAllData() on each call, so the retry sends the same
            // data again.
            final MatlabFevalRequest request =
                new MatlabFevalRequest(
                    TASK_EVALUATION_FUNCTION,
                    TASK_EVALUATION_FUNCTION_NARGSOUT,
                    fOutWriter,
                    fErrWriter,
                    new Object [] {getAllData()});
            // Returns at once; the caller blocks on the future.
            return MatlabRefStore.getMVMRef().getExecutor().submit(request);
        }
        
        private void requestMissingSourcesAndAwaitTheirArrival(final Object result)
        throws InterruptedException {
            
            // Starts with zero permits, so acquire below waits until one observer callback
            // releases a permit.
            final Semaphore blocker = new Semaphore(0);
            fService.getRoleCommGroup().sendTo(
                    ProcessInstance.getClientInstance(),
                    new RequestAdditionalSources(getTaskID(), result),
                    new RoleMessageObserver() {

                        @Override
                        public void completed(final ReturnMessage returnMessage, final ProcessInstance source) {
                            Log.LOGGER.log(
                                    DistcompLevel.TWO,
                                    "FevalEvaluationRequest, in requestMissingSourcesAndAwaitTheirArrival .... completed()");
                            logDetailsOfReturnMessage(returnMessage);
                            blocker.release();
                        }

                        @Override
                        public void aborted(final long sequenceNumber, final ProcessInstance source) {
                            Log.LOGGER.log(
                                    DistcompLevel.ONE,
                                    "FevalEvaluationRequest, in requestMissingSourcesAndAwaitTheirArrival .... aborted()");
                            blocker.release();
                        }

                        @Override
                        public void expectReturnsFrom(final long sequenceNumber, final List<ProcessInstance> sources) {
                            // With no recipients no reply can arrive, so the permit is released
                            // here; otherwise acquire would wait for completed or aborted.
                            if (sources.isEmpty()) {
                                Log.LOGGER.log(
                                        DistcompLevel.ONE,
                                        "FevalEvaluationRequest, in requestMissingSourcesAndAwaitTheirArrival .... no source processes!");
                                blocker.release();
                            }
                        }
                    });
            // Interruptible; an InterruptedException leaves call through its catch and the retry
            // is skipped.
            blocker.acquire();
        }
        
        private void logDetailsOfReturnMessage(final ReturnMessage returnMessage) {
            if (returnMessage instanceof TrivialReturnMessage) {
                final TrivialReturnMessage trivialMessage = (TrivialReturnMessage) returnMessage;
                if (trivialMessage.getProblem() == null) {
                    Log.LOGGER.info("requestMissingSourcesAndAwaitTheirArrival appeared to complete normally.");
                } else {
                    Log.LOGGER.log(
                            Level.WARNING,
                            "requestMissingSourcesAndAwaitTheirArrival encountered a problem.",
                            trivialMessage.getProblem());
                }
            } else {
                Log.LOGGER.info("requestMissingSourcesAndAwaitTheirArrival received: " + returnMessage);
            }
        }
        
        /**
         * An ExecutionException from a failed evaluation propagates unchanged to call.
         */
        private Object invokeAndGet() throws ExecutionException, InterruptedException {
            final Future<Object> future = initiate();
            try {
                return future.get();
            } catch (final InterruptedException e) {
                // On interrupt, asks the executor to cancel the submitted evaluation with
                // interruption before rethrowing.
                future.cancel(true);
                throw e;
            }
        }

        @Override
        public Object call() throws Exception {
            Log.LOGGER.log(
                    DistcompLevel.ONE,
                    "FevalEvaluationRequest, In EvaluationWithRetry.call()");
            try {
                final Object result = invokeAndGet();
                // At most one retry: the second result is returned even if it again reports
                // missing code.
                if (isMissingSourceProblem(result)) {
                    requestMissingSourcesAndAwaitTheirArrival(result);
                    return invokeAndGet();
                } else {
                    return result;
                }
            } catch (final Exception | Error e) {
                Log.LOGGER.log(
                        DistcompLevel.TWO,
                        "FevalEvaluationRequestEvaluationWithRetry.call() for task " + getTaskID() + " caught an error.",
                        e);
                throw e;
            } finally {
                // Runs after both attempts, so the retry still has the buffers, and also runs on
                // failure or interruption.
                ByteBufferHandle.freeBuffers(getByteBuffers());
            }
        }
    }
        
    /**
     * Evaluates the request on a dedicated daemon thread.
     */
    @Override
    public Future<Object> evaluate(
            final SessionService service,
            final Writer outWriter,
            final Writer errWriter) {
        Log.LOGGER.log(
                DistcompLevel.TWO,
                "FevalEvaluationRequest about to invoke " + TASK_EVALUATION_FUNCTION + " for task with ID "+ getTaskID());
        // A new single-thread executor for each evaluate call; its daemon thread is named with the
        // task ID.
        final ExecutorService threadPool = Executors.newSingleThreadExecutor(
                NamedThreadFactory.createDaemonThreadFactory("FevalEvaluationRequest TASK_EXECUTOR("
                        + getTaskID() + ")-", Log.LOGGER));
        final FutureTask<Object> future = new FutureTask<Object>(new EvaluationWithRetry(service, outWriter, errWriter));
        threadPool.execute(future);
        // Shutdown right after execute still lets the queued task run, and the thread ends once it
        // finishes.
        threadPool.shutdown();
        // The FutureTask itself is returned; cancelling it with interruption interrupts the daemon
        // thread, and invokeAndGet then cancels the MATLAB request.
        return future;
    }
    
    /**
     * Gets an array of byte buffers that the worker will deserialize.
     * Note that we duplicate the buffers here, so the originals are not disturbed.
     * @return an array of ByteBufferHandle's
     */
    synchronized public ByteBufferHandle [] getBuffersForDeserialization() {
        // With three buffers, a new array of three duplicates in the same order is returned; an
        // empty array gives an empty copy.
        final ByteBufferHandle [] bufs = getByteBuffers();
        final ByteBufferHandle [] copy = new ByteBufferHandle[bufs.length];
        for (int i = 0; i < bufs.length; i++) {
            copy[i] = bufs[i].duplicate();
        }
        return copy;
    }

    /**
     * Constructs an EvaluationResult from a queue return.
     */
    @Override
    public EvaluationResult buildResult(
            final long taskID,
            final long workerNum,
            final Object resultFromEvaluation,
            final Throwable problem) {
        // All four arguments are passed through as given; the taskID argument is used, not this
        // request's own ID.
        return new DefaultTaskEvaluationResult(
                taskID,
                workerNum,
                resultFromEvaluation,
                problem);
    }
}
