/*
 * Message that carries only a transfer sequence number. The TransferCommand constructor asserts
 * that this number is >= 0.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferFinished extends TransferCommand {
    
    private static final long serialVersionUID = 889871026130896433L;
    
    ///// PACKAGE INTERFACE ///////////////////////////////////////////////////
    
    public TransferFinished(long transferSeqNumber) {
        super(transferSeqNumber);
    }
}
