/*
 * Classifies slash-separated paths by regex shape, each pattern accepting an optional /users
 * prefix and runs of repeated slashes. Every method matches the whole string.
 */
package com.mathworks.matlabserver.common.fileservice;

/**
 * Class to match file paths against user root, top level, shared and published folder patterns.
 */
public class FilePatternMatcher {

    private static final String shared = "Shared";
    private static final String published = "Published";

    public boolean isTopLevelUserRootFolder(String fullPath) {
        // Accepts one segment with optional trailing slashes, e.g. /users/u1/ matches but
        // /users/u1/x does not.
        return fullPath.matches("(()|(/users))/+[^/]+(/*)");
    }

    public boolean isTopLevelFolder(String fullPath) {
        // Unlike isTopLevelFileOrFolder, this requires at least one trailing slash: /u/docs/
        // matches, /u/docs does not.
        return fullPath.matches("(()|(/users))/+[^/]+/+[^/]+(/+)");
    }

    public boolean isTopLevelFileOrFolder(String fullPath) {
        return fullPath.matches("(()|(/users))/+[^/]+/+[^/]+(/*)");
    }

    public boolean isTopLevelSharedFolder(String fullPath) {
        return fullPath.matches("(()|(/users))/+[^/]+/+Shared/*");
    }

    public boolean isSharedFolderOrDescendent(String fullPath) {
        return fullPath.matches("(()|(/users))/+[^/]+/+Shared(()|(/+.*))");
    }

    public boolean isTopLevelPublishedFolder(String fullPath) {
        return fullPath.matches("(()|(/users))/+[^/]+/+Published/*");
    }

    public boolean isPublishedFolderOrDescendent(String fullPath) {
        return fullPath.matches("(()|(/users))/+[^/]+/+Published(()|(/+.*))");
    }
}
