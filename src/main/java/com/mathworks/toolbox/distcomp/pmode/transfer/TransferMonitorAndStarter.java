package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;

/**
 * Monitor for the side that initiates a transfer, which also observes lab completion.
 */
public interface TransferMonitorAndStarter extends TransferMonitor {
	
	/**
	 * Gets an object that the transfer sender can use
	 * to determine whether the labs have picked up all the 
	 * messages that it has sent.
	 * @return an observer for the current transfer
	 */
	public LabsCompletionObserver getLabsCompletionObserver();
	
	
}
