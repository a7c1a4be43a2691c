/*
 * A transfer monitor for the initiating side that can also hand the sender an observer for
 * checking whether the labs have picked up its messages.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;

import java.util.concurrent.ExecutorService;

class TransferMonitorAndStarterImpl extends TransferMonitorImpl implements TransferMonitorAndStarter {

	TransferMonitorAndStarterImpl(ExecutorService fListenerExec,
			ErrorHandler fErrorHandler, long fTransferSeqNumber,
			RoleOutputGroup fOutGroup,
			ProcessInstance fDestID,
			TransferCompletedListener fListener) {
		super(fListenerExec, fErrorHandler, fTransferSeqNumber, fOutGroup,
				fDestID, fListener);
	}

	@Override
	public LabsCompletionObserver getLabsCompletionObserver() {

		// Each call builds a new observer from this monitor's sequence number and destination and
		// passes the monitor itself, so the observer is tied to this one transfer.
		return new TransferLabsCompletionObserver( getTransferSeqNumber(), fDestID, this ) ;
	}
}
