/*
 * Reads and changes MATLAB's search path by calling MATLAB functions through FevalCallback.feval.
 * Each call waits at most the worker's execution timeout and throws MLSException on failure.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.path.PathStatusDO;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * MATLAB's search path, through addpath, rmpath and path.
 */
public class PathManagerImpl implements PathManager {
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    private final WorkerConfig workerConfig;

    public PathManagerImpl(WorkerConfig workerConfig) {
        this.workerConfig = workerConfig;
    }

    @Override
    public void addFolderToPath(String folder) throws MLSException {
        FevalCallback.feval(matlab, workerConfig, "addpath", folder);
    }

    /**
     * The folder is taken off the path and added again as newFolder.
     */
    @Override
    public void moveFolderOnPath(String originalFolder, String newFolder) throws MLSException {
        // If rmpath fails, the exception stops the method before addpath runs, so the new folder
        // is not added.
        FevalCallback.feval(matlab, workerConfig, "rmpath", originalFolder);
        FevalCallback.feval(matlab, workerConfig, "addpath", newFolder);
    }

    /**
     * A folder is on the path when the path lists it; a file when the path lists its folder.
     */
    @Override
    public PathStatusDO[] getPathStatus(FileInfoDO[] files) throws MLSException {
        Object path = FevalCallback.feval(matlab, workerConfig, "path");
        // The path string is split on the platform's path separator; e.g. /a:/b with a colon
        // separator gives /a and /b. A null path gives an empty list, so every status is false.
        List<String> folders = Arrays.asList(path == null ? new String[0] : path.toString().split(File.pathSeparator));
        PathStatusDO[] status = new PathStatusDO[files.length];
        for (int i = 0; i < files.length; i++) {
            // Matching is an exact string comparison with no normalising, so /a/ does not match
            // /a.
            String folder = files[i].isDirectory()
                    ? new File(files[i].getLocation(), files[i].getName()).getPath() : files[i].getLocation();
            status[i] = new PathStatusDO(folders.contains(folder));
        }
        return status;
    }
}
