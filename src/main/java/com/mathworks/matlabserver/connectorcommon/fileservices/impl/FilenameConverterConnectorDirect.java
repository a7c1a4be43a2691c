/*
 * Converts file names between the worker and server views by forwarding each call to one
 * OS-specific path handler. The operating system is read once per process in a static block. The
 * constructor then builds a Windows or Unix handler and refuses to build anything on other
 * systems. Worker and server share one separator and the same handler, so the two directions
 * differ only in which handler method is called.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.util.logging.Logger;

import org.apache.commons.lang.SystemUtils;

/**
 * A FileNameConverter that is used to convert file names between
 * worker and server. It uses the Strategy pattern (delegating the job of path
 * conversions depending on the given OS).
 */
public class FilenameConverterConnectorDirect implements FilenameConverter, FileNameConverterConnector {
    
    /**
     * The OS the process runs on; it selects the path handling strategy.
     */
    private static OStype os;
    
    static {
        // Windows is checked before Unix; on an OS that is neither, os stays null and every
        // construction fails.
        if(SystemUtils.IS_OS_WINDOWS){
            os = OStype.WIN;
        } else if(SystemUtils.IS_OS_UNIX){
            os = OStype.UNIX;
        }
    }
    
    enum OStype {
        WIN, UNIX
    };
    
    private final static Logger logger = Logger.getLogger(FilenameConverterDirect.class.getName());

    private final String mountPoint;
    
    // The file path handler is responsible for the OS specific details and algorithms
    private final FilePathHandler pathHandler;

    
    public FilenameConverterConnectorDirect() {
        
        // The check runs per instance; it logs a severe message and throws an unchecked
        // RuntimeException naming the OS.
        if(os == null){
            logger.severe("Can not instantiate the Connector filename converter: the current operating system is not"
                    +" supported: " + SystemUtils.OS_NAME);
            throw new RuntimeException("Cannot intitialize, unknown OS: " + SystemUtils.OS_NAME);
        }
        
        // Windows gets an empty mount point, matching the Windows handler's root of all drives,
        // and Unix gets /.
        this.mountPoint =  os.equals(OStype.WIN)? "" : "/" ;
        // The handler is created per converter and kept final, so every later call on this object
        // uses the same strategy.
        this.pathHandler = os.equals(OStype.WIN)? new WindowsPathHandler() : new UnixPathHandler() ;

    }
    
    @Override
    public String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return pathHandler.getServerFilename(userToken, fileInfo);
    }

    @Override
    public String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo) {
        return pathHandler.getWorkerFilename(userToken, fileInfo);
    }
    
    @Override
    public String convertFilenameFromWorkerToServer(UserTokenDO userToken, String filename) {
        return pathHandler.convertFilenameFromWorkerToServer(userToken, filename);
    }

    @Override
    public String convertFilenameFromServerToWorker(UserTokenDO userToken, String filename) {
        return pathHandler.convertFilenameFromServerToWorker(userToken, filename);
    }

    
    @Override
    public String getWorkerMountPoint() {
        return pathHandler.getWorkerMountPoint();
    }
    
    @Override
    public String getWorkerMountPoint(UserTokenDO userToken) {
       return pathHandler.getWorkerMountPoint(userToken);
    }
    
    @Override
    public String getServerMountPoint() {
        return pathHandler.getServerMountPoint();
    }
    
    @Override
    public String getServerMountPoint(UserTokenDO userToken) {
       return pathHandler.getServerMountPoint(userToken);
    }

    @Override
    public String getWorkerFileSeparator() {
        return pathHandler.getFileSeparator();
    }

    /**
     * The worker and server separators are both the handler's single separator: backslash on
     * Windows, slash on Unix.
     */
    @Override
    public String getServerFileSeparator() {
        return pathHandler.getFileSeparator();
    }
    
    @Override
    public boolean filenameNeedsConversion(String filename)
    {
        return pathHandler.filenameNeedsConversion(filename);
    }
    
    /**
     * The handler decides whether a folder may move; the Unix handler keeps the inherited default,
     * which always allows it.
     */
    @Override
    public boolean folderCanMove(String source, String currentFolder)
    {
        return pathHandler.folderCanMove(source, currentFolder);
    }
    
    @Override
    public String getSessionHome(){
        return pathHandler.getSessionHome();
    }
}
