/*
 * Collects the lines of one conflict side. At the divider, the left instance hands its data to
 * setLData and moves the reader to a right instance. At the right marker, the right instance hands
 * its data to setRData and moves the reader to CompleteState. Marker lines are never added to the
 * data.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;
import com.mathworks.toolbox.shared.computils.file.diffreader.DiffSymbols;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one side of a conflict. The left side ends at the divider ("======="), the right
 * side at the right marker (">>>>>>> label"), which completes the block.
 */
class SideState extends LineState {
    private final boolean fLeft;
    private final List<Integer> fData = new ArrayList<>();

    SideState(DiffReader reader, boolean left) {
        super(reader);
        fLeft = left;
    }

    @Override
    protected boolean lineRead(List<Integer> line) {
        // A divider line met on the right side, or a right marker met on the left, falls through
        // and is kept as data.
        if (fLeft && isMarker(line, DiffSymbols.DIVIDER, false)) {
            fReader.setLData(fData);
            fReader.setState(new SideState(fReader, false));
            return false;
        }
        if (!fLeft && isMarker(line, DiffSymbols.RIGHT_MARK, true)) {
            fReader.setRData(fData);
            fReader.setState(new CompleteState());
            return true;
        }
        fData.addAll(line);
        return false;
    }
}
