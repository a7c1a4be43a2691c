/*
 * First data item of a transfer, sent by DataSenderImpl.setHeader. It gives the serialized length
 * and the block count, and DataReceiverImpl uses the count to know when the last block has been
 * handed out. Both values are asserted to be positive.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferHeader extends TransferDataItem {
    
    private static final long serialVersionUID = 4117827562867551031L;
    
    ///// PACKAGE INTERFACE ///////////////////////////////////////////////////
    
    public long fNumberOfBlocks;
    public long fSerializedLength;

    
    public TransferHeader(long transferSeqNumber, long serializedLength, long numberOfBlocks) {
        super(transferSeqNumber);
        assert(serializedLength > 0) : "Serialized length must be > 0.";
        assert(numberOfBlocks > 0) : "Number of blocks must be > 0.";
        fNumberOfBlocks = numberOfBlocks;
        fSerializedLength = serializedLength;
    }
}
