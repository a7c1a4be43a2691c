package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.services.Prefs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a bunch of helper methods, that are common to all OS. 
 */
public abstract class AbstractPathHandler implements FilePathHandler
{
    private static final Logger logger = Logger.getLogger(AbstractPathHandler.class.getName());
    
    protected static final String WINDOWS_SEPARATOR = "\\";
    protected static final String UNIX_SEPARATOR = "/";
    
    /**
     * Read once when the class loads; getSessionHome builds on this value.
     */
    private static final String prefdir = Prefs.getPropertyDirectory();
    
    /**
     * The token is ignored; both overloads return the same mount point unless a subclass overrides
     * this one.
     */
    @Override
    public String getWorkerMountPoint(UserTokenDO userToken)
    {
        return this.getWorkerMountPoint();
    }

    @Override
    public String getServerMountPoint(UserTokenDO userToken)
    {
        return this.getServerMountPoint();
    }
    
    /**
     * By default we assume that all file names need to be converted.
     * Subclasses may override this when needed.
     */
    @Override
    public boolean filenameNeedsConversion(String filename)
    {
        return true;
    }
    
    @Override
    public String convertFilenameFromWorkerToServer(UserTokenDO userToken, String filename)
    {    
        // Both handlers in this package return an empty string for a path they cannot normalize,
        // so such input also maps to the user's home.
        String normalizedPath = normalizePath(filename);
        
        // an empty path is mapped to the user's home
        if (normalizedPath.isEmpty()){
            normalizedPath = System.getProperty("user.home");
        }
        return normalizedPath;
    }
    
    /**
     * Same steps as the other direction: the path is only normalized, no mount point is added or
     * stripped.
     */
    @Override
    public String convertFilenameFromServerToWorker(UserTokenDO userToken, String filename)
    { 
        String normalizedPath = normalizePath(filename);
        
        // an empty path is mapped to the user's home
        if (normalizedPath.isEmpty()){
            normalizedPath = System.getProperty("user.home");
        }
        return normalizedPath;
    }
    
    /**
     * By default folders are allowed to move. Windows overrides this to forbid moving a folder
     * while the current folder is inside it.
     */
    @Override
    public boolean folderCanMove(String source, String currentFolder)
    {
        return true;
    }
    
    /**
     * filename must not be null.
     */
    protected void validateFileName(String filename) throws MLSException
    {
        // matches needs the whole string to match, so only the exact name ".." is rejected here;
        // other names go on to the FileUtils check.
        if (filename.matches("\\.\\.")) {
            String message = "Non-supported file name: " + filename;
            logger.log(Level.WARNING, message);
            throw new MLSException("FileService.IOError", message);
        }
        
        if (!FileUtils.isValidFileName(filename)) {
            String message = "Invalid file name: " + filename;
            logger.log(Level.WARNING, message);
            throw new MLSException("FileService.IOError", message);
        }
    }

    /**
     * In some cases throwing exceptions is not ok and in this case we map the path to
     * the home folder of the user.
     * @return a default home directory for the user.
     */
    protected String emptyPathMapping(){
        return System.getProperty("user.home");
    }
    
    /**
     * A connector session has its own session folder in the current user preference directory called connector_session
     */
    @Override
    public String getSessionHome(){
        // Example: a preference directory "/prefs" on Unix gives "/prefs/connector_session".
        return (prefdir + getFileSeparator() + "connector_session");
    }
}
