package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.eventmgr.SinkTextEvent;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.services.SystemServices;

import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Class used to register callbacks with the embedded MVM (listen to incoming events, like prompts) when MATLAB
 * is running in embedded mode.
 * Send individual MCode statements off to the embedded MVM to be added to the MVM's queue for processing.
 */
public class MvmEvalListenerImpl extends AbstractMvmEval {

    private static final Logger logger = Logger.getLogger(MvmEvalListenerImpl.class.getName());

    private final MatlabMCR matlabMcr;                 //Reference to MATLAB instance that is running inside the same JVM running this class

    final MvmBufferedWriter    outputWriter        = new MvmBufferedWriter();        //Writer to pass in to MatlabMCR to use for its console output
    final MvmBufferedWriter    errorWriter         = new MvmBufferedWriter();        //Writer to pass in to MatlabMCR to use for its error output

    final MvmIqmInputListener  promptListener      = new MvmIqmInputListener();      //Callback for when an MVM event containing a prompt type occurs
    final MvmSuggestListener   suggestionListener  = new MvmSuggestListener();       //Callback for when a MVM (typo) suggestion event occurs
    final MvmSinkTextListener  sinkTextListener    = new MvmSinkTextListener();      //Class to collect output from SinkTextEvents

    final boolean sinkTextEnabled;                                                   //Whether SinkTextEvent output is collected (set in ctor)

    private final Object     lock        = new Object();                             //For sync between other eval-style methods which pump the MCode into a queue

    /**
     * sinkTextEnabled is assigned before the ready callback is registered, because the callback
     * reads it.
     */
    public MvmEvalListenerImpl() {
        matlabMcr       = MatlabMCRFactory.getForCurrentMCR();
        sinkTextEnabled = true;
        registerReadyCallback();            //Register the callback
    }

    private void registerReadyCallback() {

        //Register our listeners to be called whenever MATLAB has started up
        MatlabMCRFactory.getForCurrentMCR().whenMatlabReady(

            new Runnable()  {
                @Override
                public void run() {

                    // With publishing on, output arrives as SinkTextEvents; otherwise native
                    // MATLAB writes straight into the two writers.
                    if(sinkTextEnabled) {
                        SystemServices.enableSinkTextEventPublishing();
                    }
                    else {
                        NativeMatlab.nativeLabCmdWinSetup(outputWriter, errorWriter);
                    }

                    // Listeners are added only once MATLAB is ready, when this runnable runs.
                    EventMgr eventMgr = MvmFactory.getCurrentMVM().getEventMgr();
                    eventMgr.addMvmListener(promptListener,      IqmInputRequestEvent.class);
                    eventMgr.addMvmListener(suggestionListener,  TypoSuggestionEvent.class);

                    if (sinkTextEnabled) {
                        eventMgr.addMvmListener(sinkTextListener, SinkTextEvent.class);
                    }
                }
            }
        );
    }

    /**
     * Concurrent-based Eval() replacement.
     * @param ermdo  The mcode and session id are extracted out of this object
     * @return       A response object containing information about the results of the evaluation.
     */
    @Override
    public EvalResponseMessageDO authoringEval(EvalRequestMessageDO ermdo) {

        /*************************************/
        //1. Collect request info, setup our simple single token semaphore

        final Semaphore    semaphore         = new Semaphore(1);
        final String       uuid              = ermdo.getUuid();
        final String       mcode             = ermdo.getMcode();
        EvalResponseMessageDO result;

        // Every eval shares these two writers; the lock serializes their use and the finally block
        // empties them.
        final MatlabEvalRequest request = new MatlabEvalRequest(mcode, outputWriter, errorWriter);
        request.setExternal(true);

        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        /*************************************/
        //2. Place our items into the MVM's queue

        synchronized (lock) {

            // One authoring eval at a time per instance, since writers, listeners and their
            // buffers are shared.
            try {
                int height = ermdo.getHeight();
                int width  = ermdo.getWidth();
                // The window size is set only if a dimension is positive; 0 by 0 leaves it as it
                // was.
                if(height > 0 || width > 0) {
                    matlabMcr.setWindowSize(height, width);
                }

                promptListener.setSemaphore(semaphore);            //Set the semaphore for the callback so it can release it if and when a prompt occurs
                suggestionListener.clearSuggestion();
                if(sinkTextEnabled) {
                    sinkTextListener.clearBuffer();
                }

                semaphore.acquire();                               //Do this so that we're assured it is "locked" before adding our eval request to the MVM's queue

                // Whichever comes first unblocks the next acquire: the waiter thread after
                // completion, or the prompt listener on a prompt change.
                executeAsyncEval(request, semaphore);        //Add the eval to the MVM's queue.

                semaphore.acquire();                               //Block until something releases the semaphore (ie: an error or a prompt)
                // Waits until MATLAB is idle so output produced up to the prompt or completion is
                // in the buffers before they are read.
                flushQueue();

                String buffer = outputWriter.getBuffer();
                String err = errorWriter.getBuffer();

                String suggestion =  suggestionListener.getSuggestion();

                final String sinkBuffer = sinkTextListener.getBuffer();

                result = createResponse(uuid, promptListener.getPromptType(), buffer, err, sinkBuffer, suggestion);
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Error", e);
                result = createResponseFromException(uuid, e);
            }
            finally {
                // Detached so later prompt changes no longer release this call's semaphore.
                promptListener.setSemaphore(null);
                semaphore.release();
                outputWriter.reset();                             //This ensures that the next time we write to it, it's fresh
                errorWriter.reset();
            }
        }

        return result;
    }

    /**
     * Blocks while the MVM is still busy with what was pumped to it.
     */
    private void flushQueue() {
        // Waiting for idle from the MATLAB thread would block the thread the idle callback needs.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        try {
            final Semaphore semaphore = new Semaphore(1);
            // Takes the only permit so the second acquire blocks until the idle callback releases
            // it.
            semaphore.acquire();

            matlabMcr.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    semaphore.release();
                }
            });

            semaphore.acquire();
        }
        catch (Exception e) {
            // Failure or interruption is only logged; the caller goes on and reads whatever the
            // buffers hold.
            logger.log(Level.SEVERE, "Issue with flushing queue", e);
        }
    }

    /**
     * Take various bits of data and create a response message, including the prompt type.
     */
    protected EvalResponseMessageDO createResponse(String uuid, int promptType, String evalOutput, String errOutput, String sinkText, String suggestion) {
        // Response text order: output (via truncateResult), error text, a "Did you mean: X ?"
        // hint, then collected sink text. Only error text sets the error flag.
        EvalResponseMessageDO ermdo = new EvalResponseMessageDO();
        boolean error = isError(errOutput);

        StringBuilder builder = new StringBuilder();

        ermdo.setError(error);
        ermdo.setUuid(uuid);
        ermdo.setPromptType(promptType);

        if(!StringUtils.isEmpty(evalOutput)) {
            builder.append(truncateResult(ermdo, evalOutput));
        }

        if(!StringUtils.isEmpty(errOutput)) {
            builder.append(errOutput);

            // The suggestion is shown only when there is error text.
            if(!StringUtils.isEmpty(suggestion)) {
                builder.append("Did you mean: ");
                builder.append(suggestion);
                builder.append(" ?");
            }
        }

        ermdo.setResponseStr(builder.toString());

        if(sinkTextEnabled && StringUtils.isNotEmpty(sinkText)) {
            ermdo.setResponseStr(ermdo.getResponseStr() + sinkTextListener.getBuffer());
        }

        return ermdo;
    }
}
