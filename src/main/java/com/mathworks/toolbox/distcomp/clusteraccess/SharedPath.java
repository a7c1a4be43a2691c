/*
 * Wraps one relative path string and converts it either to a remote path, by joining it onto a
 * base with "/", or to a local File, after switching separators to the platform's own. Equality
 * and hashing use only the relative string, so SharedPath sets built from different sources match
 * when their relative paths match. The static helpers convert whole sets or attribute maps in
 * bulk, keeping the input's iteration order through LinkedHashSet and LinkedHashMap.
 * Remote-to-relative conversion strips a base prefix, while local-to-relative conversion walks up
 * parent directories.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains a relative path of a file or directory, that is meant to be the same both in the client's
 * MATLAB JOBMANAGERDIRECTORY, and in the scheduler's CJS location for the job.  Provides conversion
 * from relative path to remote and local paths
 */
final class SharedPath implements Serializable
{
    private static final long serialVersionUID = -8291035214608153651L;

    private final String fRelativePath;

    SharedPath(final String relativePath) {
        fRelativePath = relativePath;
    }

    SharedPath(File localPath, File localBasePath) {
        fRelativePath = localFileToRelativePath(localPath, localBasePath);
    }

    String getRelativePath() {
        return fRelativePath;
    }

    /**
     * Always joins with "/" whatever the local platform. For example, base /cjs and relative
     * Job1/in.mat give /cjs/Job1/in.mat, and an empty relative path gives the base followed by
     * "/".
     */
    String getRemotePath(String remoteBasePath) {
        return remoteBasePath + "/" + fRelativePath;
    }

    File getLocalPath(File localBasePath) {
        String relativePath = convertToLocalSeparators(fRelativePath);
        return new File(localBasePath, relativePath);
    }

    /**
     * Replaces every occurrence of the character chosen for this platform with File.separatorChar;
     * a platform whose separator matches neither case fails fast with IllegalStateException.
     */
    private static String convertToLocalSeparators(String relativePath) {
        char bad;
        switch (File.separatorChar) {
        case '/':
            bad = (char)0x5c;
            break;
        case '\\':
            bad = (char)0x2f;
            break;
        default:
            throw new IllegalStateException("Unknown path separator char");
        }

        return relativePath.replace(bad, File.separatorChar);
    }

    /**
     * Returns true if any path in the set is a character prefix of this one; for example,
     * Job1/Tasks with {Job1} gives true. An empty set gives false, and an empty relative path in
     * the set matches everything. Candidates longer than this path are skipped.
     */
    boolean containsPath(Set<SharedPath> paths) {
        boolean result = false;
        String relativePath = getRelativePath();
        int pathLength = relativePath.length();
        for (SharedPath path : paths) {
            String containedRelativePath = path.getRelativePath();
            if (pathLength >= containedRelativePath.length()) {
                if (relativePath.indexOf(containedRelativePath) == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SharedPath) {
            SharedPath other = (SharedPath) obj;
            return fRelativePath.equals(other.getRelativePath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fRelativePath.hashCode();
    }

    @Override
    public String toString() {
        return fRelativePath;
    }

    static Map<SharedPath,ListFileAttributesFuture.FileAttributes>
        remotePathKeysToSharedPathKeys(Map<String,ListFileAttributesFuture.FileAttributes> remotePathKeysFileAttributes,
                             String remoteBasePath) {
        // Presized to the input and ordered like it; each remote key must equal the base path or
        // start with the base path followed by "/".
        Map<SharedPath, ListFileAttributesFuture.FileAttributes> result =
             new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(remotePathKeysFileAttributes.size());
        for (Map.Entry<String, ListFileAttributesFuture.FileAttributes> entry : remotePathKeysFileAttributes.entrySet()) {
            String relativePath = remotePathToRelativePath(entry.getKey(), remoteBasePath);
            result.put(new SharedPath(relativePath), entry.getValue());
        }
        return result;
    }

    static Set<SharedPath> remotePathsToSharedPaths(Set<String> remotePaths, final String remoteBasePath) {
        Set<SharedPath> relativePaths = new LinkedHashSet<SharedPath>(remotePaths.size());
        for (String remotePath : remotePaths) {
            String relativePath = remotePathToRelativePath(remotePath, remoteBasePath);
            relativePaths.add(new SharedPath(relativePath));
        }
        return relativePaths;
    }

    static Set<SharedPath> relativePathsToSharedPaths(Set<String> relativePaths) {
        Set<SharedPath> sharedPaths = new LinkedHashSet<SharedPath>(relativePaths.size());
        for (String relativePath : relativePaths) {
            sharedPaths.add(new SharedPath(relativePath));
        }
        return sharedPaths;
    }

    static Set<String> sharedPathsToRemotePaths(Set<SharedPath> sharedPaths, String remoteBasePath) {
        Set<String> remotePaths = new LinkedHashSet<String>(sharedPaths.size());
        for (SharedPath path : sharedPaths) {
            remotePaths.add(path.getRemotePath(remoteBasePath));
        }
        return remotePaths;
    }

    static Set<File> sharedPathsToLocalFiles(Set<SharedPath> sharedPaths, File localBasePath) {
        Set<File> localFiles = new LinkedHashSet<File>(sharedPaths.size());
        for (SharedPath path : sharedPaths) {
            localFiles.add(path.getLocalPath(localBasePath));
        }
        return localFiles;
    }

    /**
     * For example, base /cjs/Job1 and remote /cjs/Job1/Task1.in give Task1.in. The substring
     * assumes the remote path starts with the base + "/" and skips that many characters without
     * checking them.
     */
    private static String remotePathToRelativePath(String remotePath, String remoteBasePath) {
        if (remotePath.equals(remoteBasePath)) {
            // Empty relative path
            return "";
        }
        // remoteBasePath + "/" + <relative path>
        return remotePath.substring(remoteBasePath.length() + 1);
    }

    /**
     * Prepends "/" and each name while moving up the tree. For example, base /work/jobs and file
     * /work/jobs/Job1/in.mat give "/Job1/in.mat", and a file equal to the base gives "". The
     * equals test runs first, but File.equals(null) is false, so the null check still ends the
     * walk.
     */
    private static String localFileToRelativePath(File localFile, File localBasePath) {
        String relativePath = "";

        // Build up relative path whilst walking up directory tree
        String absolutePath = localFile.toString();
        while (!localBasePath.equals(localFile) && (localFile != null)) {
            String basename = localFile.getName();
            relativePath = "/" + basename + relativePath;
            localFile = localFile.getParentFile();
        }

        // Unless the base path contains the local file, the walk
        // runs past the root of the tree and leaves localFile null.
        assert (localFile != null) : (localBasePath.toString() + " does not contain " + absolutePath);
        return relativePath;
    }
}
