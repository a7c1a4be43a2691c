/*
 * A serializable spmd executor command whose only content is the sequence number of the block it
 * targets.
 */
package com.mathworks.toolbox.distcomp.pmode;

/**
 * Asks the labs to interrupt the spmd block with the given sequence number.
 */
final class SpmdInterrupt extends SpmdExecutorCommand {
    private static final long serialVersionUID = 1L;

    private final long fBlockSequenceNumber;

    SpmdInterrupt(final long blockSequenceNumber) {
        fBlockSequenceNumber = blockSequenceNumber;
    }

    long getBlockSequenceNumber() {
        return fBlockSequenceNumber;
    }
}
