/*
 * Runs task-queue requests on one daemon worker thread and sends each outcome back to the instance
 * that asked. dispatch routes a request by its type. An evaluation request becomes a Callable
 * submitted to the executor, and its Future is recorded in fTaskIdFutures under the task ID. A
 * cancellation removes that Future and cancels it with interruption. Each evaluation ends by
 * sending a result or a problem through the communication group and removing its own map entry,
 * and asynchronous ones also stream captured output while they wait. shutdown stops the executor
 * and interrupts whatever is running.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TaskDispatcherImpl implements TaskDispatcher {

    private static final String CLASS = TaskDispatcherImpl.class.getSimpleName();

    private final SessionService fSession;
    private final CommunicationGroup fCommGroup;

    /**
     * A single thread means evaluations run one at a time in the order dispatch submitted them. An
     * asynchronous evaluation holds this thread for as long as its underlying Future runs, so
     * later requests queue behind it.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(CLASS + " fExecutor-", Log.LOGGER));

    /**
     * Maps task ID to the executor Future of each evaluation that was submitted and has not yet
     * finished or been cancelled. It is concurrent because the worker thread removes entries while
     * dispatch adds them.
     */
    private final Map<Long, Future<Object>> fTaskIdFutures = new ConcurrentHashMap<Long, Future<Object>>();

    public TaskDispatcherImpl(SessionService session, CommunicationGroup commGroup) {
        this.fSession = session;
        this.fCommGroup = commGroup;
    }

    /**
     * With assertions enabled, the assert rejects a second shutdown. shutdownNow interrupts a
     * running evaluation, which getWhileDraining treats as real because isShutdown is then true.
     * Queued evaluations never start, so they send no reply.
     */
    public void shutdown() {
        assert !this.fExecutor.isShutdown();
        this.fExecutor.shutdownNow();
    }

    /**
     * Runs a synchronous request whose evaluate returns the value directly. Any Throwable is
     * turned into a problem reply, so an evaluation that starts still replies when it fails.
     */
    private final class SynchronousEvaluation implements Callable<Object> {

        private final SynchronousEvaluationRequest fRequest;
        private final long fSequence;
        private final Instance fSrcID;

        private SynchronousEvaluation(SynchronousEvaluationRequest request, long sequence, Instance srcID) {
            fRequest = request;
            fSequence = sequence;
            fSrcID = srcID;
        }
        
        @Override
        public Object call() {
            final long taskID = fRequest.getTaskID();
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + "$SynchronousEvaluation.call() starting synchronous task ID: " + taskID);
            try {
                final StringWriter out = new StringWriter(0);
                final StringWriter err = new StringWriter(0);
                final Object result = fRequest.evaluate(fSession, out, err);
                returnResult(fRequest, result, fSequence, fSrcID);
            } catch (Throwable t) {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + "$SynchronousEvaluation.call() caught exception during synchronous evaluation of " + taskID, t);
                returnProblem(fRequest, t, fSequence, fSrcID);
            } finally {
                // Removed in finally, so a later cancellation for this ID finds nothing and only
                // logs.
                fTaskIdFutures.remove(Long.valueOf(taskID));
            }
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + "$SynchronousEvaluation.call() completed synchronous task ID: " + taskID);
            // The Future's value is unused; the outcome travels through fCommGroup instead.
            return null;
        }
    }

    /**
     * Collects an asynchronous evaluation's output so the polling loop can take it in chunks.
     * write, flush and drain all hold Writer's lock, which here is this object, so a drain never
     * splits a write. Text written during a drain lands in the next chunk.
     */
    private final static class DrainableWriter extends Writer {

        private final StringWriter fWriter = new StringWriter();

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            synchronized(this.lock) {
                fWriter.write(cbuf, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized(this.lock) {
                fWriter.flush();
            }
        }

        @Override
        public void close() throws IOException {
            fWriter.close();
        }

        /**
         * Returns everything buffered since the last drain and empties the buffer. For example,
         * after writes of "ab" then "c" it returns "abc", and a following call finds nothing new.
         */
        private String drain() {
            synchronized(this.lock) {
                final String text = fWriter.toString();
                final StringBuffer buff = fWriter.getBuffer();
                buff.delete(0, buff.length());
                return text;
            }
        }
    }

    /**
     * Runs an asynchronous request: evaluate starts the work and hands back a Future, and this
     * Callable blocks the worker thread polling that Future while forwarding output.
     */
    private final class AsynchronousEvaluation implements Callable<Object> {

        private final AsynchronousEvaluationRequest fRequest;
        private final long fSequence;
        private final Instance fSrcID;
        private final long fTaskID;

        private AsynchronousEvaluation(AsynchronousEvaluationRequest request, long sequence, Instance srcID) {
            fRequest = request;
            fSequence = sequence;
            fTaskID = request.getTaskID();
            fSrcID = srcID;
        }

        /**
         * Polls the underlying Future every 100 ms. After each poll that times out, completes or
         * is spuriously interrupted, any buffered output is sent as a TaskDiaryMessage, so the
         * last chunk goes out before the caller sends the result. An interrupt is rethrown only
         * when this task's entry has left fTaskIdFutures, as a cancellation does, or when the
         * executor is shut down. An ExecutionException from get passes straight to the caller.
         */
        private Object getWhileDraining(long taskID, Future<Object> underlyingFuture, DrainableWriter drainableWriter) throws ExecutionException, InterruptedException {
            boolean completed = false;
            Object result = null;
            while (!completed) {
                try {
                    result = underlyingFuture.get(100L, TimeUnit.MILLISECONDS);
                    completed = true;
                } catch (TimeoutException toe) {
                    // Not finished yet; drain the output and keep waiting.
                } catch (InterruptedException ie) {
                    // A cancellation removes the task from the map and shutdown stops the executor;
                    // otherwise the interrupt is spurious.
                    if (fTaskIdFutures.containsKey(taskID) && !fExecutor.isShutdown()) {
                        Log.LOGGER.info("TaskDispatcherImpl/getWhileDraining detected spurious cancellation.");
                    } else {
                        throw ie;
                    }
                }
                final String out = drainableWriter.drain();
                if (!out.isEmpty()) {
                    // The user has produced some output.
                    fCommGroup.returnTo(fSrcID, new TaskDiaryMessage(fSequence, fTaskID, out));
                }
            }
            return result;
        }

        @Override
        public Object call() {
            final long taskID = fRequest.getTaskID();
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + "$AsynchronousEvaluation.call() for task ID: " + taskID);
            // Declared outside the try so the InterruptedException handler can cancel the work
            // that evaluate started.
            Future<Object> underlyingFuture = null;
            try {
                Throwable thrownExcep1 = null;
                final DrainableWriter drainableWriter = new DrainableWriter();
                try {
                    // The evaluation of the request is asynchronous.
                    underlyingFuture = fRequest.evaluate(fSession, drainableWriter, drainableWriter);
                    // Wait for the result, whilst periodically publishing any dumped output.
                    final Object result = getWhileDraining(taskID, underlyingFuture, drainableWriter);
                    // Now we have written everything we can return the result.
                    returnResult(fRequest, result, fSequence, fSrcID);
                } catch (Throwable t) {
                    // The throwable is kept so that a failure in close is attached as suppressed
                    // rather than replacing it. The rethrow then reaches the outer handlers.
                    thrownExcep1 = t;
                    throw t;
                } finally {
                    if (drainableWriter != null) {
                        if (thrownExcep1 != null) {
                            try {
                                drainableWriter.close();
                            } catch (Throwable thrownExcep2) {
                                thrownExcep1.addSuppressed(thrownExcep2);
                            }
                        } else {
                            drainableWriter.close();
                        }
                    }
                }
            } catch (InterruptedException ie) {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + "$AsynchronousEvaluation.call() interrupted during task ID: " + taskID, ie);
                // If we exit via InterruptedException we must try and cancel the underlying task.
                if (underlyingFuture != null) {
                    Log.LOGGER.log(DistcompLevel.TWO, CLASS + "$AsynchronousEvaluation.call() cancelling underlyingFuture: " + underlyingFuture);
                    // The executor thread is abandoning this work and will reply with the
                    // interrupt as the problem, so the underlying work is asked to stop too.
                    underlyingFuture.cancel(true);
                }
                returnProblem(fRequest, ie, fSequence, fSrcID);
            } catch (ExecutionException ee) {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID, ee);
                // Unwraps the ExecutionException so the reply carries the evaluation's own
                // failure.
                returnProblem(fRequest, ee.getCause(), fSequence, fSrcID);
            } catch (Throwable t) {
                Log.LOGGER.log(DistcompLevel.TWO, CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID, t);
                returnProblem(fRequest, t, fSequence, fSrcID);
            } finally {
                fTaskIdFutures.remove(Long.valueOf(fTaskID));
            }
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + "$AsynchronousEvaluation.call() completed asynchronous task ID: " + taskID);
            return null;
        }
    }

    /**
     * Both helpers build the reply through the request and address it to the sending instance.
     * They pass a null problem on success and a null result on failure.
     */
    private void returnResult(EvaluationRequest request, Object result, long sequence, Instance srcID) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".returnResult returning:" + taskID);
        fCommGroup.returnTo(srcID, request.buildResult(sequence, taskID, result, null));
    }

    private void returnProblem(EvaluationRequest request, Throwable problem, long sequence, Instance srcID) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".returnProblem returning:" + taskID);
        fCommGroup.returnTo(srcID, request.buildResult(sequence, taskID, null, problem));
    }

    private void handleSynchronousEvaluationRequest(long sequence, final SynchronousEvaluationRequest request, Instance srcID) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " Incoming synchronous evaluation request " + taskID);
        // The Future is recorded after submission so a later CancellationRequest with this ID can
        // find it. Because dispatch is synchronized, a cancellation arriving through dispatch sees
        // the entry once this returns.
        final Future<Object> future = this.fExecutor.submit(new SynchronousEvaluation(request, sequence, srcID));
        this.fTaskIdFutures.put(taskID, future);
    }

    private void handleAsynchronousEvaluationRequest(long sequence, AsynchronousEvaluationRequest request, Instance srcID) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + " Incoming asynchronous evaluation request " + taskID);
        final Future<Object> future = this.fExecutor.submit(new AsynchronousEvaluation(request, sequence, srcID));
        this.fTaskIdFutures.put(taskID, future);
    }

    private void handleCancellationRequest(CancellationRequest request) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(DistcompLevel.THREE, CLASS + ".handleCancellationRequest for ID: " + taskID);
        // The entry is removed before the interrupt lands, which is how getWhileDraining tells a
        // real cancellation from a spurious interrupt. Cancelling a queued evaluation stops it
        // from ever running, so no reply is sent for it. cancel returns false once the evaluation
        // has finished.
        final Future<Object> future = this.fTaskIdFutures.remove(Long.valueOf(request.getTaskID()));
        if(future != null) {
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + " cancelling future for " + taskID + ", future: " + future);
            final boolean result = future.cancel(true);
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + " cancel result was: " + result);
        } else {
            Log.LOGGER.log(DistcompLevel.THREE, CLASS + " no future to cancel for: " + taskID);
        }
    }

    @Override
    public synchronized void dispatch(TaskQueueRequestMessage request, Instance srcID) {
        if(request instanceof SynchronousEvaluationRequest) {
            handleSynchronousEvaluationRequest(request.getSequenceNumber(), (SynchronousEvaluationRequest) request, srcID);
        } else if(request instanceof AsynchronousEvaluationRequest) {
            handleAsynchronousEvaluationRequest(request.getSequenceNumber(), (AsynchronousEvaluationRequest) request, srcID);
        } else if (request instanceof CancellationRequest) {
            handleCancellationRequest((CancellationRequest) request);
        } else {
            // All request message types should be handled!
            Log.LOGGER.log(DistcompLevel.ONE, CLASS + ".dispatch() on unknown message type: " + request.getClass());
            assert false;
        }
    }
}
