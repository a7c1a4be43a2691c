package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Produces backslash-separated paths; normalizePath also converts separators when the JVM runs on
 * Unix.
 */
public class WindowsPathHandler extends AbstractPathHandler
{
    private static final Logger logger = Logger.getLogger(WindowsPathHandler.class.getName());
    
    // An empty mount point represents the root, where all drives are available.
    private static final String MOUNT_POINT = "";
    
    @Override
    public String getFileSeparator()
    {
        return WINDOWS_SEPARATOR;
    }

    /**
     * Return an empty string representing the root
     */
    @Override
    public String getWorkerMountPoint()
    {
        return  MOUNT_POINT ;
    }
   
   
   /**
    * Return an empty string representing the root
    */
    @Override
    public String getServerMountPoint()
    {
        return MOUNT_POINT;
    }

    @Override
    public String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return convertToPath(fileInfo);
    }

    @Override
    public String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return convertToPath(fileInfo);
    }
    
    /**
     * This method is used to convert the input string that is delivered from the FS to a windows style
     * path as a string. 
     *
     * @param path to convert
     * @return the converted path a as string 
     */
    @Override
    public String normalizePath(String path)
    {
        String normalizedPath;
        boolean isUNC = false;
        
        // The UNC prefix is recorded before normalizing, because normalize may return null for
        // such a path.
        if(path.startsWith("\\\\"))
            isUNC = true;
        
        // FilenameUtils.normalize uses the system separator, so on Windows the result already has
        // backslashes.
        normalizedPath = FilenameUtils.normalize(path);
        
        // on Unix the separators still need to be converted to windows style
        if(SystemUtils.IS_OS_UNIX){
            normalizedPath = FilenameUtils.separatorsToWindows(normalizedPath);
        
            // A path that began with "\\" and failed to normalize becomes "\\" instead of an empty
            // path.
            if(isUNC && normalizedPath == null)
                normalizedPath = "\\\\";
        }
            
        if (normalizedPath == null) {
            normalizedPath = "";
        }
        
        return normalizedPath;
    }
    
    protected String convertToPath(FileInfoDO fileInfo) throws MLSException {
        String path = fileInfo.getLocation();
        // Unlike the Unix handler, the location must not be null, since normalizePath calls
        // startsWith on it.
        String normalizedPath = normalizePath(path);
        String filename = fileInfo.getName();
        String convertedPath;
        validateFileName(filename);
        
        if(normalizedPath == null)
            normalizedPath = "";
        else if(!normalizedPath.isEmpty() && !normalizedPath.endsWith(getFileSeparator()) && filename != null && !filename.isEmpty()){
            normalizedPath = normalizedPath + getFileSeparator() ;   
        }
        convertedPath =  (normalizedPath + filename);
        
        if(convertedPath == null || convertedPath.isEmpty())
            convertedPath = emptyPathMapping();
        
        return convertedPath;
        
    }
    
    /**
     * On Windows a folder may not be moved while the current folder is that
     * folder or one of its children.
     */
    @Override
    public boolean folderCanMove(String source, String currentFolder)
    {
        boolean canMove = true;
        String normalizedSrcPath = FilenameUtils.normalize(source);
        String normalizedCurrPath = FilenameUtils.normalize(currentFolder);
        
        // Refused when the current folder path starts with the source path, e.g. source "C:\a",
        // current "C:\a\b". Both paths must normalize to non-null, or indexOf throws
        // NullPointerException.
        if(normalizedCurrPath.indexOf(normalizedSrcPath) == 0)
            canMove = false;
        return canMove;
    }
}
