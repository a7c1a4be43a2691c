package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * A completion observer to observe when the MATLAB client has finished running
 * its transfer command (i.e. sending or receiving).
 * When this happens, it reports to the transfer monitor that the client
 * interrupted the transfer.
 */
class TransferCompletionObserver implements CompletionObserver {
    
    ///// PRIVATE INTERFACE //////////////////////////////////////////////////////
    
    private TransferMonitor fCurrMonitor;
    
    
    
    /// CONSTRUCTOR AND OVERRIDDEN METHODS ////////////////////////////////////
    
    TransferCompletionObserver(TransferMonitor monitor) {
        fCurrMonitor = monitor;
    }
    
    /**
     * The status and result arguments are ignored. Any completion of the client's transfer command
     * is reported to the monitor as a local interruption error.
     */
    public void completed(int i, Object o) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "The MATLAB client has now finished running the transfer command.");
        // Report the interruption to the monitor
        final peermessaging.ClientTransferInterrupted error = new peermessaging.ClientTransferInterrupted();
        fCurrMonitor.setLocalMError(new TransferErrorMessage(error));
    }

}
