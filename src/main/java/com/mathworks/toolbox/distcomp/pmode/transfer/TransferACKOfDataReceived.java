/*
 * Message the receiver sends back for each block it queues. It names the transfer and the 0-based
 * block number, and the sender requires these to arrive in block order.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferACKOfDataReceived extends TransferDataItem {
    
    private static final long serialVersionUID = 9158115994183147715L;
    
    ///// PACKAGE INTERFACE ///////////////////////////////////////////////////
    
    public long fBlockNumber;

    
    public TransferACKOfDataReceived(long transferSeqNumber, long blockNumber) {
        super(transferSeqNumber);
        assert(blockNumber >= 0) : "Block numbers must be >= 0.";
        fBlockNumber = blockNumber;
    }
}
