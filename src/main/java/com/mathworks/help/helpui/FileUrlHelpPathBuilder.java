/*
 * Turns help locations into file URLs; the base is the location's folder under the doc root's
 * file.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.html.FileUrl;

import java.util.List;

/**
 * Builds the file URL of a help location under a local doc root.
 */
public class FileUrlHelpPathBuilder extends HelpPathBuilder<FileUrl> {
    @Override
    protected FileUrl createBasePath(FileUrl docRoot, HelpLocation location) {
        return new FileUrl(getHelpLocationFile(docRoot.getFile(), location));
    }

    @Override
    protected FileUrl appendPathParts(FileUrl path, List<String> pathParts) {
        // Parts are appended in list order to a builder of the path, giving a new URL.
        return path.toUrlBuilder().append(pathParts.toArray(new String[pathParts.size()])).toUrl();
    }
}
