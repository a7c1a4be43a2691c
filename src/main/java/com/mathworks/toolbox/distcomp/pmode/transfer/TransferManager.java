package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleDispatcher;

/**
 * A set of methods to use to transfer data between the client and the labs.
 */
public interface TransferManager extends RoleDispatcher<TransferCommand> {

    
    TransferMonitorAndStarter initiateTransfer(DataTransfer dt, int numLabs, boolean isCancellable);
    
    /**
     * Joins a transfer started by another side, under that transfer's sequence number.
     */
    TransferMonitor respondToTransferInitiation(DataTransfer dt, long transferSeqNumber);
    
    void destroy();

}
