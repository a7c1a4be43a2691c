/*
 * Callback that is told, by sequence number, which transfer has ended.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Told when a transfer has ended, normally or not.
 */
interface TransferCompletedListener {
    void transferCompleted(long transferSeqNumber);
}
