package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * Base class for all the messages exchanged during a data transfer.
 * It holds the sequence number of the data transfer it is
 * associated with.
 */
public abstract class TransferCommand implements Message {
    
    private static final long serialVersionUID = -220079759291076668L;
    
    // PACKAGE INTERFACE ///////////////////////////////////////////////////////////////
    
    private long fTransferSeqNumber;
    
    public TransferCommand(long transferSeqNumber) {
        // Negative values are reserved because the sender and receiver use -1 to mean no transfer
        // is in progress, so a real number must be >= 0.
        assert(transferSeqNumber >= 0) : "Data transfer sequence numbers must be >= 0.";
        fTransferSeqNumber = transferSeqNumber;
        fTransferSeqNumber = transferSeqNumber;
    }

    
    public long getTransferSeqNumber() {
        return fTransferSeqNumber;
    }

}
