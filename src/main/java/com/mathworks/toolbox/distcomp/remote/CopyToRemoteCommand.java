package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * A command for copying data from a local file or directory to the remote host.
 */
public final class CopyToRemoteCommand implements CopyCommand {

    private static final long serialVersionUID = -7988472611418639077L;

    private final File fLocalFile;
    private final String fRemoteFile;
    /**
     * Held as given, not copied. A null set fails in isExcluded and in anyFilesExcluded.
     */
    private final Set<File> fExcludedFiles;

    /**
     * Creates a copy command that will copy data from the local file or directory to the remote
     * host as indicated.
     *
     * @param localFile     a local file or directory
     * @param remoteFile    a remote file or directory
     * @param excludedFiles a set of all files or folders that should be excluded from the command
     *                      (full paths), or an empty set if all files should be included
     */
    public CopyToRemoteCommand(File localFile, String remoteFile, Set<File> excludedFiles) {
        this.fLocalFile = localFile;
        this.fRemoteFile = remoteFile;
        this.fExcludedFiles = excludedFiles;
    }

    /**
     * Creates a copy command that will copy the entire contents of the local file or directory to
     * the remote file or directory as indicated.
     *
     * @param localFile  a local file or directory
     * @param remoteFile a remote file or directory
     */
    public CopyToRemoteCommand(File localFile, String remoteFile) {
        this(localFile, remoteFile, Collections.<File>emptySet());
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
     * Determines if the given file and all files within it (i.e., if it is a directory) should be
     * excluded from the copy operation.
     *
     * @param file file or directory to check
     * @return {@code true} if it should be excluded; {@code false} if it should be included
     */
    public boolean isExcluded(File file) {
        // File.equals compares abstract pathnames, so a relative and an absolute File for the same
        // place differ here. The loop below compares absolute paths instead.
        if (this.fExcludedFiles.contains(file)) {
            return true;
        } else { // if file doesn't match an exclusion path, check if it lies within an excluded directory
            final String filePath = file.getAbsolutePath();
            final int filePathLength = filePath.length();
            String excludedPath;
            for (File excludedFile : this.fExcludedFiles) {
                // Recomputed on each pass. Both sides are made absolute, so relative exclusions
                // resolve against the working directory.
                excludedPath = excludedFile.getAbsolutePath();

                // relies on the path not being the same (by the first check)
                if (filePathLength > excludedPath.length()) {
                    // For example, the excluded file "/home/u/tmp" matches "/home/u/tmp/a.mat", so
                    // contents of an excluded folder are skipped.
                    if (filePath.indexOf(excludedPath) == 0
                            && (excludedPath.endsWith(File.separator)
                            || filePath.charAt(excludedPath.length()) == File.separatorChar)) { // path lies under an excluded path
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public boolean anyFilesExcluded() {
        // True for any non-empty set, even if no listed file lies under the copied tree.
        return !this.fExcludedFiles.isEmpty();
    }

}
