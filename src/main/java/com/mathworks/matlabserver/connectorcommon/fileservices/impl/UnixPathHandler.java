/*
 * Handles paths for Unix hosts, where the separator and every mount point are /. Server and worker
 * file names are built the same way. A file info's location is normalized, a separator is added
 * when needed, and the validated file name is appended.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class UnixPathHandler extends AbstractPathHandler
{
    private static final Logger logger = Logger.getLogger(UnixPathHandler.class.getName());
    
    @Override
    public String getFileSeparator()
    {
        return UNIX_SEPARATOR;
    }

    @Override
    public String getWorkerMountPoint()
    {
        return UNIX_SEPARATOR;
    }
    
    @Override
    public String getWorkerMountPoint(UserTokenDO userToken)
    {
        return UNIX_SEPARATOR;
    }
    
    @Override
    public String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return convertToPath(fileInfo);
    }

    @Override
    public String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return convertToPath(fileInfo);
    }

    @Override
    public String getServerMountPoint()
    {
        return UNIX_SEPARATOR;
    }
    
    /**
     * Normalizes the input path and converts its separators to Unix style.
     *
     * @param path to normalize
     * @return the normalized path as a String, empty if it could not be normalized
     */
    @Override
    public String normalizePath(String path)
    {
        // FilenameUtils.normalize resolves . and .. segments and returns null when .. climbs above
        // the root. For example, /a/../b gives /b but /../b gives null, which the check below
        // turns into an empty string.
        String normalizedPath = FilenameUtils.normalize(path);
        
        normalizedPath = FilenameUtils.separatorsToUnix(normalizedPath);
        
        if (normalizedPath == null) {
            normalizedPath = "";
        }
        
        return normalizedPath;
    }
    
    protected String convertToPath(FileInfoDO fileInfo) throws MLSException {
        String path = fileInfo.getLocation();
        String convertedPath;
        
        // A null location is treated as empty, so normalizing never receives null from this path.
        if(path == null || path.isEmpty()){
            path = "";
        }
        
        String normalizedPath = normalizePath(path);
        
        String filename = fileInfo.getName();
        validateFileName(filename);
        // A separator is added only when the folder is non-empty, does not already end in /, and a
        // name is present. For example, /home/x plus a.m gives /home/x/a.m, while / plus a.m gives
        // /a.m.
        if(!normalizedPath.endsWith(getFileSeparator()) && !normalizedPath.isEmpty() && filename != null && !filename.isEmpty()){
            normalizedPath = normalizedPath + getFileSeparator() ;   
        }
        convertedPath =  (normalizedPath + filename);
        // An empty result, from an empty folder and an empty name, falls back to the user's home
        // folder.
        if(convertedPath == null || convertedPath.isEmpty())
            convertedPath =  (emptyPathMapping());
        return convertedPath;
    }
}
