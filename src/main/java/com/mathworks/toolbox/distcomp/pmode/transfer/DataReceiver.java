package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * The receiving side of a transfer: the header, then the data block by block as it arrives.
 */
public abstract class DataReceiver extends DataTransfer {
    /**
     * @return the header, or null until it has arrived.
     */
    public abstract TransferHeader getHeader();

    /**
     * @return the next block, or null if it has not arrived yet.
     */
    public abstract byte[] getNextBlock();
}
