/*
 * Reads the first line of a block. A labelled left marker switches the reader to the left side and
 * reading goes on; any other line completes the block as plain text, with isValid still false.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;
import com.mathworks.toolbox.shared.computils.file.diffreader.DiffSymbols;

import java.util.List;

/**
 * The first line of a block: a left marker ("<<<<<<< label") starts a conflict; any other line
 * ends the block as plain text.
 */
public class LeftStartState extends LineState {
    public LeftStartState(DiffReader reader) {
        super(reader);
    }

    @Override
    protected boolean lineRead(List<Integer> line) {
        if (isMarker(line, DiffSymbols.LEFT_MARK, true)) {
            fReader.setState(new SideState(fReader, true));
            return false;
        }
        return true;
    }
}
