package com.mathworks.toolbox.shared.computils.file.diffreader.states;

/**
 * One step of reading a conflict block: takes each value that the DiffReader is given.
 */
public interface DiffReaderState {
    /**
     * Returns true once the reader's block is complete: a whole conflict block, or a line that
     * starts none.
     */
    boolean read(int data);

    /**
     * True only when a whole conflict block has been read, so that the left and right data hold
     * its two sides.
     */
    boolean isValid();
}
