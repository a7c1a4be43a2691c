/*
 * Builds help paths as Files: the base comes from the location's toFile on the doc root, and each
 * corrected part nests one level deeper, so root with ["a","b.html"] gives root/a/b.html.
 */
package com.mathworks.helpsearch;

import java.io.File;
import java.util.List;

public class FileHelpPathBuilder extends HelpPathBuilder<File> {
    @Override
    protected File createBasePath(File docRoot, HelpLocation location) {
        return getHelpLocationFile(docRoot, location);
    }
    @Override
    protected File appendPathParts(File path, List<String> pathParts) {
        for (String pathPart : pathParts) {
            path = new File(path, pathPart);
        }
        return path;
    }
}
