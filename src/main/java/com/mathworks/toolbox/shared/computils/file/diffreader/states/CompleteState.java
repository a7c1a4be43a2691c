/*
 * The final state: it reports the block complete for any further value and marks the reader's data
 * valid.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

/**
 * A whole conflict block has been read.
 */
class CompleteState implements DiffReaderState {
    @Override
    public boolean read(int data) {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
