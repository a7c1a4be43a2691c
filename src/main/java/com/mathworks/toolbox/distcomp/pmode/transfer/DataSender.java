/*
 * Declares the sender's side of a flow-controlled transfer: setHeader announces the byte count and
 * block count, then the caller polls isReadyForNextBlock and calls sendNextBlock only when it
 * returns true.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * The sending side of a transfer: the header first, then the data block by block, as long as
 * the receiver keeps up.
 */
public abstract class DataSender extends DataTransfer {
    /**
     * @param serializedLength the number of bytes to send.
     * @param numBlocks the number of blocks they are sent in.
     */
    public abstract void setHeader(long serializedLength, long numBlocks);

    /**
     * @return true if the receiver has acknowledged enough blocks for another to be sent.
     */
    public abstract boolean isReadyForNextBlock();

    public abstract void sendNextBlock(byte[] data);
}
