package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * A Strategy file path handler, this interface contains all OS specific 
 * details and procedures. 
 */
public interface FilePathHandler
{
    /**
     * Return the OS specific directory separator.
     * @return a String with the directory separator: /,\\
     */
    public String getFileSeparator();
    
    /**
     * Return a string representing the path where the filesystem is mounted and
     * accessible by a worker. 
     * @return a String representing the mount path
     */
    public String getWorkerMountPoint();
    
    /**
     * Return a string representing the path where the filesystem is mounted and
     * accessible by a worker. 
     * @return a String representing the mount path
     */
    public String getWorkerMountPoint(UserTokenDO userToken);
    
    /**
     * Return a string representing the path where the filesystem is mounted and
     * accessible by a MATLAB Server that doesn't have an active worker.
     * @return a String representing the mount path
     */
    public String getServerMountPoint();
    
    /**
     * Return a string representing the path where the filesystem is mounted and
     * accessible by a MATLAB Server that doesn't have an active worker.
     * @return a String representing the mount path
     */
    public String getServerMountPoint(UserTokenDO userToken);
    
    /**
     * @param filename to check whether its encoding needs to be converted between server and worker.
     * @return true if the filename needs to be converted
     */
    public boolean filenameNeedsConversion(String filename);
    
    /**
     * Cleans the input path by handling '..', '~/...', etc
     * 
     * @param path
     * @return the clean path as a String
     */
    public String normalizePath(String path);
    
    /**
     * @param userToken
     * @param fileInfo
     * @return a string representing the filename as it would be on the server
     */
    public String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo);
    
    
    /**
     * @param userToken
     * @param fileInfo
     * @return a string representing the filename as it would be on the worker
     */
    public String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo);
    
    /**
     * Maps a path in the worker's form to the server's form. AbstractPathHandler normalizes it and
     * returns the user's home instead of an empty string, so unusable input still yields a path.
     */
    public String convertFilenameFromWorkerToServer(UserTokenDO userToken, String filename);
    
    /**
     * Reverse of the method above. In AbstractPathHandler both directions do the same
     * normalization, so converting one way and back leaves a normalized path unchanged; overriding
     * only one direction would change that.
     */
    public String convertFilenameFromServerToWorker(UserTokenDO userToken, String filename);
    
    /**
     * Return to true if a folder can be moved based on the source and current folder selected  
     * @param source
     * @param currentFolder
     * @return true if the folder can move to the source based on currently selected folder
     */
    public boolean folderCanMove(String source, String currentFolder);
    
    /**
     * Returns a filesystem path representing the session home folder. Session home
     * is a special folder that is used by the handlers to work with files.
     * 
     * @return a string representing the session path
     */
    public String getSessionHome();
}
