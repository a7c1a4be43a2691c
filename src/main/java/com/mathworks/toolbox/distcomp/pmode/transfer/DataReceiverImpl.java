/*
 * Receives one data transfer at a time from a single source process and hands its blocks to a
 * polling caller in order. prepareForTransfer must run first: it records the sequence number and
 * source, and only after that does dispatch accept items. A TransferHeader is stored for its block
 * count, and each TransferPayload is acknowledged back to the source through the output group and
 * queued. getNextBlock drains that queue, and after the last announced block is returned it resets
 * every counter so the receiver is ready for the next transfer.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

class DataReceiverImpl extends DataReceiver {

    
    /**
     * Used only to send the acknowledgement for each received block back to the source.
     */
    private RoleOutputGroup fOutGroup;
    /**
     * -1 when idle; any value >= 0 means a transfer is in progress, and every incoming item must
     * carry this number.
     */
    private long fTransferSeqNumber;
    private AtomicReference<TransferHeader> fTransferHeader;
    /**
     * 0-based number of the last block queued; -1 before the first block arrives.
     */
    private AtomicLong fLastReceivedBlock;
    /**
     * 0-based number of the last block handed out by getNextBlock; it never passes
     * fLastReceivedBlock, because a block is returned only while it is behind.
     */
    private long fLastBlockReturnedIntoM;
    private ProcessInstance fSrcID;
    /**
     * Blocks received but not yet returned, oldest first.
     */
    private List<TransferPayload> fDataQueue;


    //// CONSTRUCTOR AND OVERRIDDEN METHODS ///////////////////////////////////
    
    
    public DataReceiverImpl(RoleOutputGroup outGroup) {
        fOutGroup = outGroup;
        fDataQueue = Collections.synchronizedList(new LinkedList<TransferPayload>());
        fLastReceivedBlock = new AtomicLong(-1);
        fTransferHeader = new AtomicReference<TransferHeader>(null);
        reset();
    }
    
    
    /**
     * Returns null both when no transfer is running and when no new block has arrived yet, so a
     * caller mid-transfer polls again. Example: the header says 3 blocks; returning block 2 makes
     * fLastBlockReturnedIntoM + 1 equal 3, so reset runs and later calls return null.
     */
    public byte[] getNextBlock() {
        if (!isTransferInProgress()) {
            return null;
        }

        byte[] data = null;
        // Example: blocks 0 to 4 received (counter 4) and blocks 0 to 2 returned (counter 2), so
        // block 3 is at the head of the queue.
        if (fLastBlockReturnedIntoM < fLastReceivedBlock.get()) {
            // If the number of blocks we have returned is less than the number of blocks we have received,
            // then the next block in the queue is one that has not been returned yet
            assert(!fDataQueue.isEmpty()) : "Data queue should not be empty when we have received more blocks than we have returned.";
            data = fDataQueue.remove(0).fData;
            fLastBlockReturnedIntoM++;
        }
        
        TransferHeader header = fTransferHeader.get();
        // Until the header arrives the end cannot be detected, so the transfer stays open.
        if (header != null && fLastBlockReturnedIntoM + 1 == header.fNumberOfBlocks) {
            // If we have returned the number of blocks expected to the M-thread,
            // then we have finished the transfer.

            // Prime the data receiver for the next transfer
            reset();
        }
        
        return data;
    }
    
    public TransferHeader getHeader() {
        return fTransferHeader.get();
    }
    
    public void dispatch(TransferDataItem transferObj, ProcessInstance source) {
        // These assertions check the source, the progress and the sequence number only when the
        // JVM runs with assertions enabled.
        assert(fSrcID.equals(source)) 
            : "Received a TransferDataItem from source " + source + ". Expected source to be " + fSrcID + ".";
        assert(isTransferInProgress()) 
            : "Received data of type " + transferObj.getClass().getName() + "when transfer was not in progress.";
        
        // Check that this command belongs to the current transfer.
        assertSeqNumber(transferObj.getTransferSeqNumber());
        
        if (transferObj instanceof TransferPayload) {
            receiveDataBlock((TransferPayload) transferObj);
        } else if (transferObj instanceof TransferHeader) {
            // Its block count is what getNextBlock compares against to end the transfer.
            fTransferHeader.set((TransferHeader) transferObj);
        } else {
            String errorString = sMsgUnexpectedTransferCommand(transferObj);
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, errorString);
            assert(false) : errorString;
        }
    }
    
    public void prepareForTransfer(long transferSeqNumber, ProcessInstance srcID) {
        // Discards the queue and header of any earlier transfer that did not finish.
        reset();
        fTransferSeqNumber = transferSeqNumber;
        fSrcID = srcID;
    }
    
    
    
    //// PRIVATE METHODS //////////////////////////////////////////////////////
                
    private void receiveDataBlock(TransferPayload dataBlock) {
        // The header must be dispatched before the first payload, since its block count is read
        // here.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received block " + (dataBlock.fBlockNumber+1) 
                                               + " out of " + fTransferHeader.get().fNumberOfBlocks + ".");
        
        // Blocks must arrive as 0, 1, 2 and so on, because getNextBlock takes them from the queue
        // by position.
        assert(dataBlock.fBlockNumber == fLastReceivedBlock.get()+1) 
                : "Received blocks out-of-order. Expected block " + (fLastReceivedBlock.get() + 1) 
                    + " but received block " + dataBlock.fBlockNumber + ".";
        
        // Acknowledge the receipt of this data block.
        fOutGroup.sendTo(fSrcID, new TransferACKOfDataReceived(fTransferSeqNumber, dataBlock.fBlockNumber));
            
        fDataQueue.add(dataBlock);
        
        // Incremented only after the add, so a gap seen by getNextBlock always has a queued block
        // behind it.
        fLastReceivedBlock.incrementAndGet();
    }
        
    private boolean isTransferInProgress() {
        return (fTransferSeqNumber >= 0);
    }
    
    private void reset() {
        fTransferSeqNumber = -1;
        fTransferHeader.set(null);
        fLastReceivedBlock.set(-1);
        fLastBlockReturnedIntoM = -1;
        fSrcID = null;
        // Removes entries one by one from the head until the list is empty.
        while(!fDataQueue.isEmpty()) {
            fDataQueue.remove(0);
        }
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
