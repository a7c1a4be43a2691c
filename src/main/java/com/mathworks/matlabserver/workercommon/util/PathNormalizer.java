/*
 * Wraps Commons IO normalization, which resolves dot segments and drops a trailing separator, then
 * converts every separator to '/'.
 */
package com.mathworks.matlabserver.workercommon.util;

import org.apache.commons.io.FilenameUtils;

/**
 * Puts paths in one form so that they compare as strings: "." and ".." resolved, '/' as
 * separator, no trailing separator.
 */
public final class PathNormalizer {
    private PathNormalizer() {
    }

    /**
     * A path whose ".." climbs above its root is returned with only its separators changed.
     */
    public static String normalize(String path) {
        String normalized = FilenameUtils.normalizeNoEndSeparator(path);
        // normalizeNoEndSeparator answers null for a path it cannot normalize, hence the fallback
        // to the original.
        return FilenameUtils.separatorsToUnix(normalized == null ? path : normalized);
    }
}
