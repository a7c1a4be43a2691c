package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class holds the data needed to mirror the files of a job.
 */

public final class MirrorFilesInfo {
    /**
     * Everything except fSentFiles is set once in the constructor. Only fSentFiles changes later,
     * and it must be accessed under fLock.
     */
    private final int fJobId; 

    // The remote directory holding the mirrored files
    private final String fRemoteDataLocation;

    private final boolean fMakeRemoteDataLocationOnFirstUse;
    
    // The local directory containing files to mirror remotely
    private final File fLocalDataLocation;

    // The paths of the data files for this job
    private final Set<SharedPath> fDataFilePaths;

    // The paths of the state files for this job
    private final Set<SharedPath> fStateFilePaths;

    // The paths to exclude from uploading
    private final Set<SharedPath> fExcludeFromUpload;

    // The paths to exclude from mirroring
    private final Set<SharedPath> fExcludeFromMirror;

    // The paths to exclude from removal
    private final Set<SharedPath> fExcludeFromRemove;
    
    private final boolean fDeleteDataFiles;
    
    private final boolean fDeleteStateFiles;
    
    // Files sent so far, guarded by fLock
    private final Lock fLock = new ReentrantLock();
    /**
     * LinkedHashMap keeps paths in the order they were first sent. Sending a path again replaces
     * its attributes but leaves its position unchanged.
     */
    private final Map<SharedPath, ListFileAttributesFuture.FileAttributes> fSentFiles = 
        new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>();

    // Constructor for MirrorFilesInfo
    // 
    // @param jobId The ID of the job
    // @param localDataLocation The local data location
    // @param remoteDataLocation The remote location to mirror
    // @param dataFilePaths The relative data file paths
    // @param stateFilePaths The relative state file paths
    // @param excludeFromUpload Relative paths to exclude from uploading
    // @param excludeFromMirror Relative paths to exclude from mirroring
    // @param excludeFromRemove Relative paths to exclude from removal
    public MirrorFilesInfo(int jobId, 
                           File localDataLocation,
                           String remoteDataLocation,
                           boolean makeRemoteDataLocationOnFirstUse,
                           Set<String> dataFilePaths,
                           Set<String> stateFilePaths,
                           Set<String> excludeFromUpload,
                           Set<String> excludeFromMirror,
                           Set<String> excludeFromRemove,
                           boolean deleteDataFiles,
                           boolean deleteStateFiles) {
        fJobId = jobId;
        fRemoteDataLocation = remoteDataLocation;
        fMakeRemoteDataLocationOnFirstUse = makeRemoteDataLocationOnFirstUse;
        fLocalDataLocation = localDataLocation;

        // Convert the relative path strings to SharedPaths up front
        fDataFilePaths = SharedPath.relativePathsToSharedPaths(dataFilePaths);
        fStateFilePaths = SharedPath.relativePathsToSharedPaths(stateFilePaths);
        fExcludeFromUpload = SharedPath.relativePathsToSharedPaths(excludeFromUpload);
        fExcludeFromMirror = SharedPath.relativePathsToSharedPaths(excludeFromMirror);
        fExcludeFromRemove = SharedPath.relativePathsToSharedPaths(excludeFromRemove);

        fDeleteDataFiles = deleteDataFiles;
        fDeleteStateFiles = deleteStateFiles;
    }

    public int getJobId() {
        return fJobId;
    }

    public File getLocalDataLocation() {
        return fLocalDataLocation;
    }

    public String getRemoteDataLocation() {
        return fRemoteDataLocation;
    }

    public boolean getMakeRemoteDataLocationOnFirstUse() {
        return fMakeRemoteDataLocationOnFirstUse;
    }

    /**
     * The path sets are returned as built by the constructor and are not copied here.
     */
    public Set<SharedPath> getDataFilePaths() {
        return fDataFilePaths;
    }

    public Set<SharedPath> getStateFilePaths() {
        return fStateFilePaths;
    }

    public Set<SharedPath> getExcludeFromUpload() {
        return fExcludeFromUpload;
    }

    public Set<SharedPath> getExcludeFromMirror() {
        return fExcludeFromMirror;
    }

    public Set<SharedPath> getExcludeFromRemove() {
        return fExcludeFromRemove;
    }

    public boolean deleteDataFiles() {
        return fDeleteDataFiles;
    }

    public boolean deleteStateFiles() {
        return fDeleteStateFiles;
    }
    
    void addToSentFiles(Map<SharedPath, ListFileAttributesFuture.FileAttributes> sentFiles) {
        fLock.lock();
        try {
            // Entries for paths already present are overwritten with the newer attributes.
            fSentFiles.putAll(sentFiles);
        } finally {
            fLock.unlock();
        }
    }
    
    // Returns a copy of the files sent so far
    Map<SharedPath, ListFileAttributesFuture.FileAttributes> getSentFiles() {
        fLock.lock();
        try {
            // The copy is taken under the lock, so callers can iterate it while addToSentFiles
            // runs on another thread.
            return new LinkedHashMap<SharedPath, ListFileAttributesFuture.FileAttributes>(fSentFiles);
        } finally {
            fLock.unlock();
        }
    }
}
