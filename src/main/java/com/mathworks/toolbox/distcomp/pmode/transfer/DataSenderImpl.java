/*
 * Sends one transfer at a time to a single destination. The calls run in this order:
 * prepareForTransfer sets the sequence number and destination, setHeader announces the block
 * count, and sendNextBlock sends payloads numbered from 0. A caller polls isReadyForNextBlock,
 * which allows at most 10 blocks to be unacknowledged. Acknowledgements come back through dispatch
 * and advance the ack counter. The acknowledgement for the last block resets the sender, so
 * isReadyForNextBlock stays false until the next prepareForTransfer.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicLong;

class DataSenderImpl extends DataSender {
    
    private RoleOutputGroup fOutGroup;
    /**
     * -1 when idle; any value >= 0 means a transfer is in progress.
     */
    private long fTransferSeqNumber;
    /**
     * -1 until setHeader gives the count.
     */
    private long fNumBlocks;
    private AtomicLong fLastSentBlock;  // the number of the most recent block sent
    private AtomicLong fACKBlockCount;  // the number of the most recent block acknowledged
    private ProcessInstance fDestID;
    
    //// CONSTRUCTOR AND OVERRIDDEN METHODS ///////////////////////////////////
    public DataSenderImpl(RoleOutputGroup outGroup) {
        fOutGroup = outGroup;
        fLastSentBlock = new AtomicLong();
        fACKBlockCount = new AtomicLong();
        reset();
    }
    
    public void sendNextBlock(byte[] data) {
        assert(isTransferInProgress()) : "sendNextBlock called when there was no transfer in progress.";
        assert(data != null && data.length > 0) : "Data must be non-null and non-empty.";
        // Incrementing before sending makes the first block number 0, because the counter starts
        // at -1.
        final long lastBlock = fLastSentBlock.incrementAndGet();
        // The logged number is 1-based.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sending block " + (fLastSentBlock.get() + 1) + " out of " + fNumBlocks + ".");
        TransferPayload payload = new TransferPayload(fTransferSeqNumber, data, lastBlock);
        fOutGroup.sendTo(fDestID, payload);
    }
    
    public boolean isReadyForNextBlock() {
        final long lastAckedBlock = fACKBlockCount.get();
        // Example: with no acks (-1) the limit is 9, so blocks 0 to 9 may be sent; after block 9
        // the check 9 < 9 fails until the ack for block 0 arrives.
        final long lastSentBlock = fLastSentBlock.get();
        // At most 10 blocks may be sent without being acknowledged.
        return isTransferInProgress() && (lastSentBlock < lastAckedBlock + 10);
    }
    
    /**
     * Must follow prepareForTransfer and precede the acks, since markReceived checks block numbers
     * against fNumBlocks.
     */
    public void setHeader(long serializedLength, long numBlocks) {
        assert(isTransferInProgress()) : "setTransferHeader called when there was no transfer in progress.";
        fNumBlocks = numBlocks;
        fOutGroup.sendTo(fDestID, new TransferHeader(fTransferSeqNumber, serializedLength, fNumBlocks));
    }
    
    public void dispatch(TransferDataItem transferObj, ProcessInstance source) {
        assert(fDestID.equals(source)) 
            : "Received a TransferDataItem from source " + source + ". Expected source to be " + fDestID + ".";
        assert(isTransferInProgress()) : "Received data of type " + transferObj.getClass().getName() + "when transfer was not in progress.";
        
        assertSeqNumber(transferObj.getTransferSeqNumber());
        
        if (transferObj instanceof TransferACKOfDataReceived) {
            TransferACKOfDataReceived ack = (TransferACKOfDataReceived) transferObj;
            assertSeqNumber(ack.getTransferSeqNumber());
            markReceived(ack.fBlockNumber);
        } else {
            String errorString = sMsgUnexpectedTransferCommand(transferObj);
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, errorString);
            assert(false) : errorString;
        }
    }
    
    public void prepareForTransfer(long transferSeqNumber, ProcessInstance destID) {
        reset();
        fTransferSeqNumber = transferSeqNumber;
        fDestID = destID;
    }
    
    
    //// PRIVATE METHODS //////////////////////////////////////////////////////
    
    private boolean isTransferInProgress() {
        return (fTransferSeqNumber >= 0);
    }

    /**
     * Acks must arrive in block order, because each one advances the counter by one and must match
     * its block number. Example: with 3 blocks, acks 0, 1 and 2 arrive, and at ack 2 the count
     * equals 3 - 1, so the sender resets.
     */
    private void markReceived(long blockNumber) {
        assert(blockNumber >= 0 && blockNumber < fNumBlocks) 
            : "Invalid block number " + blockNumber + ". Expected a value between 0 and " + (fNumBlocks-1) + ", inclusive.";
        
        final long ackCount = fACKBlockCount.incrementAndGet();
        assert(blockNumber == ackCount) : "Receiving out-of-order ACK for data transfer.";
        
        if (ackCount == fNumBlocks-1) {  // ack is 0-based
            // We received ACK for the last block.
            reset();
        }
    }
    
    private void reset() {
        fTransferSeqNumber = -1;
        fLastSentBlock.set(-1);
        fDestID = null;
        fNumBlocks = -1;
        fACKBlockCount.set(-1);
    }
    
    private void assertSeqNumber(long sequenceNumber) {
        assert (fTransferSeqNumber == sequenceNumber) 
            : "Invalid Transfer sequence number. Was " + sequenceNumber + ". Expected " + fTransferSeqNumber + ".";
    }
    
    private static String sMsgUnexpectedTransferCommand(TransferCommand c) {
        return "Received unexpected transfer object of type " + c.getClass().getName() +
            " with transfer sequence number " + c.getTransferSeqNumber() + ".";
    }
}
