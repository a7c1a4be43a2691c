/*
 * Sorts folder paths for a walk that must handle inner folders before their parents.
 */
package com.mathworks.help.helpui;

import java.nio.file.Path;
import java.util.Comparator;

/**
 * Orders folders deepest first, so that a folder comes before the folders that hold it; folders
 * of the same depth by name.
 */
class DocPathComparator implements Comparator<Path> {
    @Override
    public int compare(Path path1, Path path2) {
        // The arguments are swapped to sort by name count in descending order, so a/b/c comes
        // before a/b.
        final int depth = Integer.compare(path2.getNameCount(), path1.getNameCount());
        return depth != 0 ? depth : path1.compareTo(path2);
    }
}
