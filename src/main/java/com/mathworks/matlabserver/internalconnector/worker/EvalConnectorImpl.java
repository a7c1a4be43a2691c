/*
 * Runs MATLAB code synchronously through the current MCR. executionEval reads the command window
 * size while MATLAB is idle, resizes the window to the request's height and width, evaluates the
 * code, restores the old size, and builds a response from the observer's result. A single
 * one-permit semaphore, also handed to the completion observer, orders these steps.
 * truncateResponse keeps only the tail of the output that fits a character and line budget.
 */
package com.mathworks.matlabserver.internalconnector.worker;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.AbstractEval;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.SimpleEvalCompletionObserver;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;

import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

/**
 * Synchronous Eval implementation that runs code through the current MATLAB MCR.
 */
public final class EvalConnectorImpl extends AbstractEval {

    private static final Logger logger = Logger.getLogger(EvalConnectorImpl.class.getName());
    
    private final MatlabMCR matlabMcr;

    public EvalConnectorImpl() {
        super();
        this.matlabMcr = MatlabMCRFactory.getForCurrentMCR();
    }

    @Override
    public EvalResponseMessageDO authoringEval(EvalRequestMessageDO ermdo) {
        // Authoring requests take the same synchronous path as execution requests.
        return executionEval(ermdo);
    }

    /**
     * Synchronously evaluates the request's MATLAB code.
     */
    @Override
    public EvalResponseMessageDO executionEval(final EvalRequestMessageDO ermdo) {
        // The method blocks on work queued through whenMatlabIdle, so it is checked not to be
        // running on the MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();

        final String mcode = ermdo.getMcode();
        logger.finer("doSynchronousEval: " + mcode);
        final Semaphore semaphore = new Semaphore(1);

        final SimpleEvalCompletionObserver observer = new SimpleEvalCompletionObserver();
        observer.setFirstMutex(semaphore); 
        EvalResponseMessageDO retval = null;        
        try {
            // Takes the only permit, so the next acquire waits until the idle callback releases
            // it.
            semaphore.acquire();            
            final Object[] o = new Object[1];

            //synchronize to ensure our get-set-restore sequence is atomic WRT
            // the engine's "normal" activities.            
            matlabMcr.whenMatlabIdle( new Runnable() {                
                public void run() {
                    try {
                        //read in the default/current window size:
                        o[0] = MatlabMCR.mtGet(0.0,"CommandWindowSize");
                    }catch( Exception e){
                        // A null here makes the cast during the restore step below fail, which
                        // surfaces as an IllegalStateException.
                        o[0] = null; 
                    }
                    finally {
                        // Released in finally so the waiting caller resumes even when reading the
                        // size throws.
                        semaphore.release();
                    }
                }
            });
            
            semaphore.acquire();
            //force the width to be the _incoming_ width:
            matlabMcr.setWindowSize(ermdo.getHeight(), ermdo.getWidth());
            matlabMcr.eval(mcode,observer);
            
            // Waits for the permit again before restoring the size; the observer was given this
            // same semaphore.
            semaphore.acquire();
            //put the original width back:
            matlabMcr.setWindowSize((int)((double[])o[0])[1],(int)((double[])o[0])[0]);
            
            retval = new EvalResponseMessageDO();
            
            retval.setError(observer.isError());
            retval.setUpdate(true);                    
            retval.setUuid(ermdo.getUuid());                        
            retval.setPromptType(0);
            // Budget is 550 lines of the request's width, for example 550 * 80 = 44000 characters.
            final String mlResponse = truncateResponse(retval, observer.getResult(), 550 , ermdo.getWidth());
            retval.setResponseStr(mlResponse);        
        }catch( Exception e){
            throw new IllegalStateException(e);
        }finally {            
            // Returns the permit held on the normal path.
            semaphore.release();
        }
        
        return retval;
    }

    public String truncateResponse(EvalResponseMessageDO responseMessage, String responseText, int maxLines, int cliWindowWidth)
    {
        final String delim = "\n";
        final int notFound = -1;
        int maxCharacters;
        // A width of zero or less falls back to a fixed 44000-character cap.
        if (cliWindowWidth <= 0) {
            maxCharacters = 44000;
        }
        else {
            maxCharacters = Math.abs(maxLines * cliWindowWidth);
        }

        if (responseText.length() > maxCharacters)
        {
            // Keeps the last maxCharacters characters and drops the start of the output.
            int startIndex = responseText.length() - maxCharacters;
            responseText = responseText.substring(startIndex);
            
            responseMessage.setFault(new MessageFaultDO(
        			"ComputeService.EvalTruncateResultWarning",
        			"The output has been truncated."
                    ));
        }

        // Scans newlines from the end and stops at the (maxLines+1)th one, so "a\nb\nc" with
        // maxLines 1 returns "b\nc".
        int index = responseText.length() - 1;
        int numLinesFound = 0;

        while (true)
        {
            index = responseText.lastIndexOf(delim, index);
            if (index == notFound) break;

            numLinesFound++;

            if (numLinesFound > maxLines)
            {             
               
               responseMessage.setFault(new MessageFaultDO(
        			"ComputeService.EvalTruncateResultWarning",
        			"The output has been truncated."
                 ));
                break;
            }
            index--;
        }

        // When fewer newlines were found, index ends at -1 and the whole text is returned.
        int sub = index + delim.length();
        return responseText.substring(sub);
    }
}
