package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Base class for the messages exchanged once the data transfer
 * has actually started.
 */
class TransferDataItem extends TransferCommand {
    
    private static final long serialVersionUID = 5606100542092267194L;
    
    ///// PACKAGE INTERFACE ///////////////////////////////////////////////////
    
    public TransferDataItem(long transferSeqNumber) {
        // The sender and receiver check these items against the current transfer's sequence
        // number.
        super(transferSeqNumber);
    }
}
