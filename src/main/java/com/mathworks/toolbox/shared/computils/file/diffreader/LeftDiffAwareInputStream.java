/*
 * Picks getLData of each finished block, giving the stream of the side before the divider.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * The left ("mine") side of a file with conflict markers.
 */
public class LeftDiffAwareInputStream extends DiffAwareInputStream {
    public LeftDiffAwareInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    protected List<Integer> getSide(DiffReader reader) {
        return reader.getLData();
    }
}
