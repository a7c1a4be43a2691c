/*
 * Picks getRData of each finished block, giving the side between the divider and the right marker.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * The right ("theirs") side of a file with conflict markers.
 */
public class RightDiffAwareInputStream extends DiffAwareInputStream {
    public RightDiffAwareInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    protected List<Integer> getSide(DiffReader reader) {
        return reader.getRData();
    }
}
