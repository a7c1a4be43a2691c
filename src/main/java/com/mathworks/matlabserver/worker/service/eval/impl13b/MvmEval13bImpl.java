/*
 * Runs MATLAB code for authoring clients and turns its output into an EvalResponseMessageDO. Once
 * MATLAB is ready, the constructor's hook registers listeners for input prompts, typo suggestions
 * and, when enabled, sink text. authoringEval holds a private lock for the whole eval: it clears
 * per-eval state, submits the request through executeAsyncEval and waits on a one-permit semaphore
 * that the waiter thread releases. It then waits for idle and passes stdout, stderr, the
 * suggestion and sink text to buildEvalResponse. Its finally block resets the shared output
 * buffers and the clc flag, so each response carries only its own eval's output.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.workercommon.client.ClientContext;
import com.mathworks.matlabserver.workercommon.client.ClientContextInfo;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.eventmgr.SinkTextEvent;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.services.SystemServices;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of all 13b MVM eval related commands. This implementation is
 * aimed at providing an interface between our sub-system and MVM's APIs.
 * 
 */
public class MvmEval13bImpl extends AbstractMvmEval {

    private final static Logger logger = Logger.getLogger(MvmEval13bImpl.class.getName());

    /**
     * Both buffers are shared by every authoringEval call. Each keeps at most 44,100 characters;
     * once that is exceeded it keeps only the latest 22,050 and marks itself truncated.
     */
    private final MvmBufferedWriter stdoutBuffer = new MvmBufferedWriter();
    private final MvmBufferedWriter stderrBuffer = new MvmBufferedWriter();
    final MvmIqmInputListener promptRequestHandler = new MvmIqmInputListener();
    final MvmSuggestListener suggestionHandler = new MvmSuggestListener();
    final MvmSinkTextListener sinkTextBuffer = new MvmSinkTextListener();

    private final TimeUnit timeoutUnit = TimeUnit.SECONDS;

    // Critical that this has BOTH synchronized and try/finally
    private final Object lock = new Object();

    /**
     * Set by clc and carried into the response that authoringEval builds; that call's finally
     * block resets it.
     */
    private boolean clearCommandWindowRequested = false;

    // When set, each eval request and its response are printed to stdout.
    // It is not set by default.
    protected static boolean specialDebuggingEnabled = false;

    /**
     * Call this method to enable special-debugging mode.
     * 
     * @param specialDebug
     *            true if debugging is needed.
     */
    public static void setSpecialDebuggingEnabled(boolean specialDebug) {
        specialDebuggingEnabled = specialDebug;
    }

    public MvmEval13bImpl() {
        this(true);
    }

    public MvmEval13bImpl(boolean enableSinkTextEvent) {
        registerHooks(enableSinkTextEvent);
    }

    /**
     * Registration runs inside the matlabMcr ready callback, which is where the current MVM's
     * EventMgr is fetched. Both the sink text listener and the call that enables sink text
     * publishing are skipped when enableSinkTextEvent is false.
     */
    private void registerHooks(final boolean enableSinkTextEvent) {
        matlabMcr.whenMatlabReady(new Runnable() {
            public void run() {
                if (enableSinkTextEvent) {
                    SystemServices.enableSinkTextEventPublishing();
                }
                EventMgr eventMgr = MvmFactory.getCurrentMVM().getEventMgr();
                eventMgr.addMvmListener(promptRequestHandler, IqmInputRequestEvent.class);
                eventMgr.addMvmListener(suggestionHandler, TypoSuggestionEvent.class);
                if (enableSinkTextEvent) {
                    eventMgr.addMvmListener(sinkTextBuffer, SinkTextEvent.class);
                }
            }
        });
    }

    @Override
    public EvalResponseMessageDO authoringEval(final EvalRequestMessageDO evalRequest) {
        // A fresh one-permit semaphore is made for each call. It is taken before submission, so
        // the later tryAcquire blocks until executeAsyncEval's waiter thread releases it after the
        // MATLAB request finishes.
        Semaphore semaphore = new Semaphore(1);
        EvalResponseMessageDO evalResponse;

        String uuid = evalRequest.getUuid();

        String mcode = evalRequest.getMcode();

        MatlabEvalRequest request = new MatlabEvalRequest(mcode, stdoutBuffer,
                stderrBuffer);
        request.setExternal(true);

        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        synchronized (lock) {
            try {
                /*
                 * Height and Width are only applied when the client provided them
                 */
                if ((evalRequest.getHeight() > 0) || (evalRequest.getWidth() > 0)) {
                    matlabMcr.setWindowSize(evalRequest.getHeight(), evalRequest.getWidth());
                }

                promptRequestHandler.setSemaphore(semaphore);

                // The suggestion and sink text from a previous eval are cleared before submission,
                // so they cannot appear in this response.
                suggestionHandler.clearSuggestion();
                sinkTextBuffer.clearBuffer();

                semaphore.acquire();

                ClientContextInfo clientContext = new ClientContextInfo();
                clientContext.setClientUsingStreamingEval(false);

                logger.info("Updating current client context: " + clientContext);
                ClientContext.setCurrentClientContext(clientContext);
                executeAsyncEval(request, semaphore);

                /*
                 * The semaphore is released once the request finishes. Here we request a
                 * semaphore acquisition with a wait; if more than 'timeout' seconds elapse then a
                 * TimeoutException will be thrown.
                 */
                long timeoutPeriod = 0;
                // The smaller of a positive requested timeout and the server limit is used
                if (evalRequest.getTimeout() > 0 && evalRequest.getTimeout() < mvmEvalRequestTimeout) {
                    // Example: with a server limit of 60, a request timeout of 30 gives 30, while
                    // 0 or 90 give 60. When the limit itself is zero or negative, no positive
                    // request timeout can be below it, so timeoutPeriod ends up non-positive and
                    // the untimed acquire below is used.
                    timeoutPeriod = evalRequest.getTimeout();
                } else {
                    timeoutPeriod = mvmEvalRequestTimeout;
                }

                if (timeoutPeriod > 0) {
                    if (!semaphore.tryAcquire(timeoutPeriod, timeoutUnit)) {
                        logger.info("Waited for " + timeoutPeriod + " seconds.");
                        String message = "MATLAB operation interrupted. Operation(s) taking longer than " + timeoutPeriod + " " + StringUtils.lowerCase(timeoutUnit.toString()) + " are not supported for this product offering.";
                        throw new TimeoutException(message);
                    }
                } else {
                    semaphore.acquire();
                }

                waitForIdle();
                String outString = stdoutBuffer.getBuffer().toString();
                String errString = stderrBuffer.getBuffer().toString();
                String suggestion = suggestionHandler.getSuggestion();
                String sinkTextString = sinkTextBuffer.getBuffer();
                // Output dropped by any one of the three buffers is enough for buildEvalResponse
                // to attach the truncation warning fault.
                boolean truncated = sinkTextBuffer.isTruncated() || stdoutBuffer.isTruncated() ||
                        stderrBuffer.isTruncated();

                evalResponse = buildEvalResponse(uuid, promptRequestHandler.getPromptType(), outString, errString, sinkTextString, suggestion, clearCommandWindowRequested, truncated);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error", e);
                // Only a timeout interrupts MATLAB; any other exception just becomes an error
                // response with a fault.
                if (FaultUtils.isTimeoutException(e)) {
                    logger.info("TimeoutException caught, MATLAB interpreter will be interrupted.");
                    interruptEval();
                }
                evalResponse = createResponseFromException(uuid, e);
            } finally {
                // Cleanup runs on success and failure alike. The clc flag applies to a single
                // response, the prompt listener loses its reference to this call's semaphore, and
                // the shared output buffers are emptied for the next eval.
                clearCommandWindowRequested = false;
                promptRequestHandler.setSemaphore(null);
                semaphore.release();
                stdoutBuffer.reset();
                stderrBuffer.reset();
            }
        }
        if (specialDebuggingEnabled) {
            System.out.println("EvalRequest: " + evalRequest.getMcode());
            System.out.println("EvalResponse: " + evalResponse.getResponseStr());
        }
        return evalResponse;

    }

    /**
     * After the interrupt, an empty command is sent through executionEval, which blocks on its
     * request future. This method therefore returns only once MATLAB has finished a request issued
     * after the interrupt.
     */
    private void interruptEval() {
        interrupt.interrupt();
        EvalRequestMessageDO evalRequest = new EvalRequestMessageDO();
        evalRequest.setMcode("");
        executionEval(evalRequest);
    }

    /*
     * Blocks until MATLAB is idle
     */
    private void waitForIdle() {
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        try {
            // The semaphore starts with its permit taken, so the second acquire blocks until the
            // idle callback releases it. Any exception, including interruption, is logged and
            // swallowed, and authoringEval goes on to read the buffers.
            final Semaphore semaphore = new Semaphore(1);
            semaphore.acquire();
            matlabMcr.whenMatlabIdle(new Runnable() {
                public void run() {
                    semaphore.release();
                }
            });
            semaphore.acquire();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Issue with flushing queue", e);
        }
    }


    protected EvalResponseMessageDO buildEvalResponse(final String uuid,
            final int promptType, final String outString, final String errString,
            final String sinkTextString, final String suggestion,
            final boolean clearCommandWindow, boolean truncated) {
        EvalResponseMessageDO evalResponse = new EvalResponseMessageDO();
        // isError uses isNotBlank, while the appends below use isEmpty. Whitespace-only stderr,
        // such as a single newline, is therefore included in the text but does not mark the
        // response as an error.
        boolean isError = isError(errString);

        StringBuilder outputStringBuilder = new StringBuilder();

        evalResponse.setError(isError);
        evalResponse.setUuid(uuid);
        evalResponse.setPromptType(promptType);

        // The response text is built from possibly truncated stdout, then stderr, then a hint
        // added only when stderr is non-empty. For example, stderr "Undefined x" with suggestion
        // "y" ends with "Did you mean: y ?".
        if (!(StringUtils.isEmpty(outString))) {
            outputStringBuilder.append(this
                    .truncateResult(evalResponse, outString));
        }

        if (!(StringUtils.isEmpty(errString))) {
            outputStringBuilder.append(errString);

            if (!(StringUtils.isEmpty(suggestion))) {
                outputStringBuilder.append("Did you mean: ");
                outputStringBuilder.append(suggestion);
                outputStringBuilder.append(" ?");
            }
        }

        evalResponse.setResponseStr(outputStringBuilder.toString());

        evalResponse.setClearCommandWindow(clearCommandWindow);

        // The appended sink text is read again from sinkTextBuffer; the sinkTextString parameter
        // only decides whether anything is appended.
        if (StringUtils.isNotEmpty(sinkTextString)) {
            evalResponse.setResponseStr(evalResponse.getResponseStr()
                    + sinkTextBuffer.getBuffer());
        }

        if (truncated) {
            evalResponse
                    .setFault(MessageFaultDO
                            .newInstanceWithFaultCode("ComputeService.EvalTruncateResultWarning"));
        }

        return evalResponse;
    }

    /**
     * Requests that the command window be cleared with the next response
     */
    @Override
    public void clc() {
        // Resetting stdout drops the output buffered so far. The flag makes the response built by
        // authoringEval tell the client to clear its window.
        clearCommandWindowRequested = true;
        stdoutBuffer.reset();
    }

}
