/*
 * Runs MATLAB function calls for callers on other threads and waits for them within a timeout, and
 * offers helpers that trim and filter eval output text. Both feval paths copy the request UUID
 * into a new response and take the only permit of a fresh one-permit semaphore. They then queue a
 * task holding that semaphore and response with whenMatlabReady and try to take the permit again,
 * so the caller blocks until the permit is released or the timeout passes. On timeout the opaque
 * path records a Request.Timeout fault and calls the Interrupt service, while the execution path
 * only sets the error flag.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.eval;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.Eval;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Interrupt;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.desktopservices.InterruptImpl;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Abstract base class holding the code common to <code>Eval</code> implementations.
 */
public abstract class AbstractEval implements Eval {
    /**
     * Matches the whole warning that a function under a shadow directory has a builtin's name,
     * plus one optional whitespace character and one optional newline after it, so removing a
     * match also removes the line break that follows.
     */
    private static final Pattern shadowWarningPattern = Pattern.compile("Warning:\\sFunction.*?m(\\\\|/).*?(\\\\|/)shadow(\\\\|/).*?has\\sthe\\ssame\\sname\\sas\\sa\\sMATLAB\\sbuiltin\\.\\sWe\\ssuggest\\syou\\srename\\sthe\\sfunction\\sto\\savoid\\sa\\spotential\\sname\\sconflict\\.\\s?\\n?");
    static final Logger logger = Logger.getLogger(AbstractEval.class.getName());

    protected final MatlabMCR matlabMcr = MatlabMCRFactory.getForCurrentMCR();
    /**
     * Read once per instance and treated as seconds; zero or a negative value turns off the upper
     * limit on request timeouts.
     */
    protected final long mvmEvalRequestTimeout = MatlabServerConfigFactory.getConfig().getMvmEvalRequestTimeout();
    /**
     * Either the registry's Interrupt service or a local InterruptImpl; opaqueFeval calls it only
     * when an feval times out.
     */
    protected final Interrupt interrupt;

    /**
     * Uses the registered <code>Interrupt</code> service, or falls back to a new
     * <code>InterruptImpl</code> if none is registered.
     */
    protected AbstractEval() {
        // The registry is asked once, at construction, so a service registered later is not used
        // by this instance.
        final Interrupt service = (Interrupt) ServiceRegistryFactory.getServiceRegistry().getService(Interrupt.class);
        if(service != null)
            interrupt = service;
        else
        {
            logger.warning("Interrupt service in RegistryService was null. Creating Interrupt impl of class: " + InterruptImpl.class.getName());
            interrupt = new InterruptImpl();
        }
    }

    @Override
    public FEvalOpaqueResponseMessageDO opaqueFeval(FEvalOpaqueRequestMessageDO request) {
        final FEvalOpaqueResponseMessageDO response = new FEvalOpaqueResponseMessageDO();
        response.setUuid(request.getUuid());
        final long timeoutMs = request.getTimeoutMs();
        logger.info("Doing feval with timeout of " + timeoutMs + "ms : " + request.getFunction() + "("
                + Arrays.deepToString(request.getArguments()) + ")");
        // The limit is in seconds and the request timeout in milliseconds: with a limit of 30, a
        // request of 30000 ms runs and one of 30001 ms is rejected with Request.InvalidMessage
        // without reaching MATLAB.
        if (mvmEvalRequestTimeout > 0 && timeoutMs > TimeUnit.SECONDS.toMillis(mvmEvalRequestTimeout)) {
            final MessageFaultDO mfdo = new MessageFaultDO();
            mfdo.setMessage("Unsupported timeout specified, must be less than " + mvmEvalRequestTimeout + " seconds");
            mfdo.setFaultCode("Request.InvalidMessage");
            response.setFault(mfdo);
            response.setError(true);
        }
        else
        {
            runFevalWithTimeout(request, response);
        }
        return response;
    }

    private void runFevalWithTimeout(FEvalOpaqueRequestMessageDO request, final FEvalOpaqueResponseMessageDO response) 
    {
        // Must not be called on the MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        
        final Semaphore semaphore = new Semaphore(1); // when we create it, acquire it, so that we can attempt to acquire it and wait for completion. 
        final long timeoutMs = request.getTimeoutMs();
        final TimeUnit unit = TimeUnit.MILLISECONDS;        
        try 
        {
        	// Holding the single permit here makes the later tryAcquire or acquire wait until
        	// something holding this semaphore releases it.
        	semaphore.acquire();
        	dispatchWhenMatlabReady(request, response, semaphore);         
        	
        	// A timeout of zero or less means the branch below waits with no limit.
        	if (timeoutMs > 0) 
        	{
        		if (!semaphore.tryAcquire(timeoutMs, unit)) 
        		{
                    logger.severe("Feval timed out after " + timeoutMs + " ms");
                    final MessageFaultDO mfdo = new MessageFaultDO();
                    mfdo.setMessage("FEval timed out after " + timeoutMs + " milliseconds");
                    mfdo.setFaultCode("Request.Timeout");
                    response.setFault(mfdo);
                    response.setError(true);
                    interrupt.interrupt(); 
        		}
        	} 
        	else 
        	{	// No timeout. Wait until the dispatched task releases the semaphore.
                semaphore.acquire();
        	}
        } 
        catch (final InterruptedException e) { // interrupted while waiting on the semaphore
            // An interrupt of this waiting thread is reported as a fault built by FaultUtils
            // instead of propagating to the caller.
            logger.severe("Thread interrupted while doing feval: " + e);
            response.setFault(FaultUtils.create(e));
            response.setError(true);
        }
    }

    private void dispatchWhenMatlabReady(FEvalOpaqueRequestMessageDO request, FEvalOpaqueResponseMessageDO response, Semaphore semaphore)
    {
    	// The task receives the same semaphore and response, which is how its result and its
    	// release of the permit reach the waiting caller.
    	matlabMcr.whenMatlabReady(new OpaqueFevalTask(this, request, response, semaphore));
    }
    
    private boolean hasFault(FEvalOpaqueResponseMessageDO feurDO) {
        return (feurDO.getFault() != null);
    }

    @Override
    public FevalResponseMessageDO executionFeval(FevalRequestMessageDO request) {
        // Must not be called on the MATLAB thread.
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
    	
    	final FevalResponseMessageDO response = new FevalResponseMessageDO();
        response.setUuid(request.getUuid());
    	
        try  {
	        final Semaphore semaphore = new Semaphore(1); // when we create it, acquire it, so that we can attempt to acquire it and wait for completion. 
	        semaphore.acquire();
	
	        matlabMcr.whenMatlabReady(new FevalTask(this, request, response, semaphore));
	        
	        if (request.getTimeoutMs() > 0) {
	            // Unlike opaqueFeval there is no check against the configured maximum, and a
	            // timeout sets only the error flag, with no fault and no interrupt.
	            if (!semaphore.tryAcquire(request.getTimeoutMs(), TimeUnit.MILLISECONDS)) {
	            	logger.severe("feval timeout: " + request.toString());
		            response.setError(true);
	            }
	        } else {
	        	// No timeout: poll until the task releases the semaphore or the finished flag is set
	        	while((EvalFlags.finished == false) && (!semaphore.tryAcquire(1000, TimeUnit.MICROSECONDS)));
	        }
        }
        catch (Exception e) {
        	// Any Exception in the block, including an InterruptedException from the wait, becomes
        	// a MATLAB.CodeError fault carrying its message.
        	logger.log(Level.SEVERE, e.getMessage(), e);
        	response.setError(true);
        	response.setFault(new MessageFaultDO("MATLAB.CodeError", e.getMessage()));
        }
        
    	return response;
    }

    public String truncateResult(EvalResponseMessageDO response, String result){
        // truncate long results
        int startEndIndex = -1;
        final String NEWLINE = "\n";
        final int MAX_ALLOWD_RESPONSE = 44000;
        final int MAX_ALLOWED_NEWLINE=550;
        
        // The result must be non-null. Example: a 50000-character result keeps only its last 44000
        // characters and gets the EvalTruncateResultWarning fault.
        if (result.length() > MAX_ALLOWD_RESPONSE) {
            // keep only the tail end and generate fault
            result = result.substring(result.length() - MAX_ALLOWD_RESPONSE);
            response.setFault(MessageFaultDO.newInstanceWithFaultCode("ComputeService.EvalTruncateResultWarning"));
        }

        // truncate responses with more than MAX_ALLOWED_NEWLINE new lines
        int newlineCount=0;        
        // Starting one past the end makes the first lastIndexOf call search from the final
        // character.
        startEndIndex = result.length();
        
        // Counting runs backwards; when the 551st newline from the end is found, the loop stops on
        // it, and the increment below keeps only the text after it, that is, the last 550 newlines
        // and what follows them. With 550 or fewer newlines the index ends at -1, the increment
        // makes it 0 and the whole string is returned; an empty result returns empty.
        while((startEndIndex = result.lastIndexOf(NEWLINE, startEndIndex - 1)) != -1){            
            if(++newlineCount>MAX_ALLOWED_NEWLINE){
                response.setFault(MessageFaultDO.newInstanceWithFaultCode("ComputeService.EvalTruncateResultWarning"));
                break;
            }            
        }
        
        //trunc result - leaving out newline + 1 index 
        startEndIndex++; 
       
        // return everything after the last newline that exceeded the limit (or the whole result)
        return result.substring(startEndIndex);
    }

    public void clc(){
        
    }

    public String suppressShadowWarning(String result){
        return shadowWarningPattern.matcher(result).replaceAll("");
    }
}
