package com.mathworks.toolbox.shared.computils.file.diffreader.detection;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;

import java.io.IOException;
import java.util.List;

/**
 * A DiffReader used only to spot conflict markers. It buffers no bytes and ignores the left and
 * right data.
 */
public class ConflictMarkerDetectingDiffReader extends DiffReader {

    @Override
    protected void addReadValueToBuffer(int readByte) {
        // we never need to buffer anything
    }

    @Override
    public void setLData(List<Integer> lData) {
        // we don't need to do anything with this
    }

    @Override
    public void setRData(List<Integer> rData) {
        // we don't need to do anything with this
    }

    /**
     * Reports the parent's validity check as the detection result.
     */
    public boolean wasConflictDetected() throws IOException {
        return isDataValid();
    }
}
