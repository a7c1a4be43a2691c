package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * A command for copying data from the remote host to a local file (which may be a directory).
 */
public final class CopyFromRemoteCommand implements CopyCommand {

    private static final long serialVersionUID = -1167603312359172125L;

    private final File fLocalFile;
    private final String fRemoteFile;
    /**
     * Held as given, not copied. A null set fails in isExcluded and in anyFilesExcluded.
     */
    private final Set<String> fExcludedPaths;

    /**
     * Creates a copy command that will copy data from the remote host to the local file or
     * directory as indicated.
     *
     * @param localFile     a local file or directory
     * @param remoteFile    a remote file or directory
     * @param excludedPaths a set of paths to all non-directory files or folders that should be
     *                      excluded from the command (full paths, relative to a shared root), or an
     *                      empty set if all files should be included
     */
    public CopyFromRemoteCommand(File localFile, String remoteFile, Set<String> excludedPaths) {
        this.fLocalFile = localFile;
        this.fRemoteFile = remoteFile;
        this.fExcludedPaths = excludedPaths;
    }

    /**
     * Creates a copy command that will copy the entire contents of the remote file or directory to
     * the local file or directory as indicated.
     *
     * @param localFile  a local file or directory
     * @param remoteFile a remote file or directory
     */
    public CopyFromRemoteCommand(File localFile, String remoteFile) {
        this(localFile, remoteFile, Collections.<String>emptySet());
    }

    @Override
    public File getLocalFile() {
        return this.fLocalFile;
    }

    @Override
    public String getRemoteFile() {
        return this.fRemoteFile;
    }

    /**
     * Determines if the given path and all files within it (i.e., if it refers to a directory)
     * should be excluded from the copy operation.
     *
     * @param path file or directory path to check
     * @return {@code true} if it should be excluded; {@code false} if it should be included
     */
    public boolean isExcluded(String path) {
        // The exact match comes first, so the prefix loop below only has to handle paths strictly
        // longer than an exclusion.
        if (this.fExcludedPaths.contains(path)) { // file path match
            return true;
        } else { // if path doesn't match an exclusion path, check if it lies within an excluded directory
            final int pathLength = path.length();
            for (String excludedPath : this.fExcludedPaths) {
                // relies on the path not being the same (by the first check)
                if (pathLength > excludedPath.length()) {
                    // For example, the excluded path "/data/tmp" matches "/data/tmp/out.mat", so
                    // everything under an excluded folder is skipped.
                    if (path.indexOf(excludedPath) == 0 && isFolderBoundary(path, excludedPath)) { // path lies within an excluded path
                        return true;
                    }
                }
            }

            return false;
        }
    }

    private static boolean isFolderBoundary(String path, String excludedPath) {
        final int length = excludedPath.length();
        if (length == 0) {
            return true;
        }
        final char last = excludedPath.charAt(length - 1);
        final char next = path.charAt(length);
        return last == '/' || last == '\\' || next == '/' || next == '\\';
    }

    @Override
    public boolean anyFilesExcluded() {
        // True for any non-empty set, even if no listed path lies under the copied tree.
        return !this.fExcludedPaths.isEmpty();
    }

}
