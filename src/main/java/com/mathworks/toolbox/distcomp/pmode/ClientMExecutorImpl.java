package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * This class' single responsibility is the evaluation of M strings passed to
 * it on the Client.
 * 
 */
class ClientMExecutorImpl extends MExecutorImpl {
	
    /**
     * Connection to the real MATLAB.
     * 
     * Used in the eval method. Protected by "this". 
     */
    private MatlabMCR fMCR;
    
    /**
     * Set to false by destroy and read only in asserts. With assertions disabled, eval still runs
     * after destroy.
     */
    private boolean fIsAlive = true;

    public ClientMExecutorImpl() {
        fMCR = MatlabRefStore.getMatlabRef();
    }

	/**
	 * Evaluate the command on the Client's MATLAB.
	 * 
	 * Thread-safe.
	 */
	public synchronized void eval(MEvalCommand command) {
		assert fIsAlive : "Received command to evaluate after destroy.";
		assert(command != null && command.fCommand != null) : "Command and command string must not be null.";
                    
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Evaluating the command "
                        + command.getSequenceNumber() + " '" + command.fCommand + "'");
                
		// This runs while holding the lock on this object, so concurrent evals run one at a time.
		fMCR.evalConsoleOutput( command.fCommand );
	}

	/**
	 * The Client is not interruptable.
	 */
	public synchronized void interrupt(MInteractiveInterrupt command) {
		assert fIsAlive : "Received an interrupt request after destroy.";
		// With assertions enabled, every call fails here. Otherwise the call does nothing.
		assert(false) : "The Client interface does not expose an interrupt method.";
	}

	/**
	 * Facilitates controlled and early release of resources held by this object
	 * and any sub-objects.
	 * 
	 * Thread-safe.
	 */
	public synchronized void destroy() {
		// Only the flag changes. fMCR is kept.
		assert fIsAlive : "Destroy method called more than once.";
		fIsAlive = false;
	}
	
}
