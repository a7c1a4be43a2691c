package com.mathworks.helpsearch;

import java.util.List;

public class UrlStringHelpPathBuilder extends HelpPathBuilder<String> {
    protected String createBasePath(String docRoot, HelpLocation location) {
        List<String> relativePathParts = getRelativePathParts(location);
        // Null parts mean the location cannot be built, and null is passed on.
        return relativePathParts == null ? null : appendPathParts(docRoot, relativePathParts);
    }

    /**
     * Joins with single slashes: "doc" or "doc/" plus ["a","b"] gives "doc/a/b". An empty path
     * gives "a/b", and no parts give the path as it is.
     */
    protected String appendPathParts(String path, List<String> pathParts) {
        StringBuilder builder = new StringBuilder();
        for (String pathPart : pathParts) {
            builder.append('/').append(pathPart);
        }
        if (builder.length() == 0) {
            return path;
        }
        if (path.isEmpty()) {
            return builder.substring(1);
        }
        if (path.endsWith("/")) {
            return path + builder.substring(1);
        }

        return path + builder;
    }
}
