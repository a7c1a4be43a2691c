/*
 * Answers current-folder queries and requests to change folder for a worker's MATLAB session.
 * MATLAB's current directory is read through a whenMatlabReady callback, while this thread blocks
 * on a one-permit semaphore. A change of folder is a cd call sent through feval. A listing is
 * built from the registered FileService and limited to the user's home tree, which gets a ".."
 * entry only below home. When a FilenameConverter is registered, paths are converted to server
 * form before cd and back to worker form before being returned.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.cwd;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.cwd.CWDInfoResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CurrentFolderResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.CWD;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.workercommon.desktopservices.FevalCallback;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.matlabserver.workercommon.util.ConcurrencyCheck;
import com.mathworks.matlabserver.workercommon.util.PathNormalizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class CWDFileServiceImpl implements CWD {
    static final Logger logger = Logger.getLogger( CWDFileServiceImpl.class.getName() );

    private final WorkerConfig workerConfig;
    /**
     * Bound once per instance to the MCR current at construction; all directory calls go through
     * it.
     */
    private final MatlabMCR matlab = MatlabMCRFactory.getForCurrentMCR();
    private final UserManager userManager;

    public CWDFileServiceImpl(WorkerConfig workerConfig, UserManager userManager) {
        this.workerConfig = workerConfig;
        this.userManager = userManager;
    }

    @Override
    public CWDInfoResponseMessageDO cwdQuery()
    {
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        // A fresh semaphore per call; queryCurrentDirectory takes its permit and then waits for
        // the ready callback to return it.
        Semaphore servicesLock = new Semaphore( 1 );
        String cwdPath = queryCurrentDirectory(servicesLock);
        File cwd = new File( cwdPath );
        UserTokenDO userTokenDO = userManager.getUserToken();
        // cwd is never null here, so the home check and the listing always run.
        CWDInfoResponseMessageDO cwdirmdo = buildCwdInfo(userTokenDO, cwd);
        return cwdirmdo;
    }

    @Override
    public CurrentFolderResponseMessageDO currentFolder(CurrentFolderRequestMessageDO cfrmdo)
    {
        ConcurrencyCheck.getInstance().checkIsNotMatlabThread();
        UserTokenDO userTokenDO = userManager.getUserToken();
        CurrentFolderResponseMessageDO cfrmdoResponse = new CurrentFolderResponseMessageDO();
        cfrmdoResponse.setUuid(cfrmdo.getUuid());

        // Check for filename conversion service
        FilenameConverter filenameConverter = (FilenameConverter)ServiceRegistryFactory.getServiceRegistry().getService(FilenameConverter.class);

        String changeTo = cfrmdo.getChangeTo();
        // A null or empty target skips the cd, so the request just reports the folder MATLAB is
        // already in.
        if( changeTo != null && changeTo.length() > 0 ) {
            // Conversion to server form happens only when the converter says the name needs it,
            // while the reported path below is always converted back once a converter exists.
            if( filenameConverter!=null && filenameConverter.filenameNeedsConversion(changeTo) ) {
                changeTo = filenameConverter.convertFilenameFromWorkerToServer(userManager.getUserToken(), changeTo);
            }

            // cd failures and timeouts are only logged, so the response still describes whatever
            // folder MATLAB ends up in.
            changeDirectory(changeTo);
        }

        Semaphore servicesLock = new Semaphore( 1 );
        String path = queryCurrentDirectory(servicesLock);

        // Check for filename conversion service
        if (filenameConverter != null) {
            path = filenameConverter.convertFilenameFromServerToWorker(userManager.getUserToken(), path);
        }

        // The path is split into folder and name: "/home/u/work" gives "/home/u/" (trailing
        // separator kept) and "work".
        FileInfoDO file = new FileInfoDO( FilenameUtils.getFullPath( path ), FilenameUtils.getName( path ) );
        file.setDirectory(true);

        // Passed through the readFileInfo hook so a subclass can fill in details; the default
        // returns it as is.
        cfrmdoResponse.setCurrentFolder(readFileInfo(userTokenDO, file));

        return cfrmdoResponse;
    }

    private void changeDirectory(String changeTo) {
        Semaphore servicesLock = new Semaphore( 1 );

        try {
            FevalCallback callback = new FevalCallback(servicesLock);
            servicesLock.acquire();
            String[] evalCdStringArg = new String[1];
            evalCdStringArg[0] = changeTo;
            // cd is called with no requested outputs; the callback holds the same semaphore, so
            // the wait below ends when it returns the permit.
            matlab.feval( "cd", evalCdStringArg, callback );
            // A timeout here is only logged, and the method returns normally without knowing
            // whether the cd took effect.
            if (!servicesLock.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                logger.severe("Error: semaphore timeout");
            }
        }
        catch( Exception e ) {
            logger.severe("Unable to cd to folder " + changeTo + ", " + e.getMessage());
        }
        finally {
            // Unblock the MATLAB service.
            if( servicesLock.availablePermits() < 1 ) {
                servicesLock.release();
            }
        }
    }

    private String queryCurrentDirectory(Semaphore servicesLock) {
        // A one-element array so the ready callback can write the result; if the wait times out,
        // the initial value is returned.
        final String[] path = { "" };
        try {
            servicesLock.acquire();
            // The callback gets this service, the result slot and the lock, and the wait below
            // ends when it releases the lock.
            matlab.whenMatlabReady( new MatlabReadyCallback(this, path, servicesLock) );
            if (!servicesLock.tryAcquire( workerConfig.getExecutionTimeoutSeconds(), TimeUnit.SECONDS )) {
                logger.severe("Error: semaphore timeout");
            }
        } catch( Exception e ) {
            // Any failure while waiting is reported as an MLSException with code
            // ComputeService.InvalidCwd.
            throw new MLSException( "ComputeService.InvalidCwd", e.getMessage(), e );
        } finally {
            // Unblock the MATLAB service.
            if( servicesLock.availablePermits() < 1 ) {
                servicesLock.release();
            }
        }
        return path[0];
    }

    private CWDInfoResponseMessageDO buildCwdInfo(UserTokenDO userTokenDO, File cwd) {
        CWDInfoResponseMessageDO cwdirmdo = new CWDInfoResponseMessageDO();

        if( cwd != null ) {
            String cwdPath = cwd.getAbsolutePath();
            cwdirmdo.setPath( cwdPath );
            List<FileInfoDO> files = new ArrayList<>();

            // Verify we are not in an invalid directory.
            if( !cwd.exists() ) {
                logger.warning( "The cwd does not exist: " + cwd.getPath() );
                cwdirmdo.setFault( new MessageFaultDO( "ComputeService.InvalidCwd", "Not in user directory" ) );
                return cwdirmdo;
            }

            // Need to compare the paths to determine if we are in the User's home directory.
            String home = userManager.getUserHomeDir();
            // Without a configured home directory, no restriction applies and any folder is
            // listed.
            if( home != null && home.length() > 0 ) {
                home = PathNormalizer.normalize( home  );
                String current = PathNormalizer.normalize( cwdPath  );

                // Compare lengths of the paths.
                if( isUnderHome( current, home ) ) {
                    // All we need to do is send the parent name...
                    FileInfoDO parentDir = new FileInfoDO();
                    // ".." is offered only strictly below home; its location is the current folder
                    // itself, and it is added before the listing so the dot filter below never
                    // removes it.
                    parentDir.setName( ".." );
                    parentDir.setSize( 0L );
                    parentDir.setLocation( cwdPath );
                    parentDir.setModified( new Date( cwd.lastModified() ) );
                    parentDir.setType( "" );
                    parentDir.setDirectory(true);

                    // Add this directory path into the list of files to be returned.
                    files.add( parentDir );
                }
                else if( !current.equals( home ) ) {
                    // For example, home "/home/u" and current "/home/user2" is neither under nor
                    // equal to home, so the request faults with no listing.
                    logger.warning( "User is outside their home directory: " + current );
                    cwdirmdo.setFault( new MessageFaultDO( "ComputeService.InvalidCwd", "Not in user directory" ) );
                    return cwdirmdo;
                } // else we are at the user's home directory and so we won't let them view up.
            }

            // Without a registered FileService, the list holds at most the ".." entry.
            FileService fs = (FileService)ServiceRegistryFactory.getServiceRegistry().getService(FileService.class);
            if (fs != null) {
                FileInfoDO file = new FileInfoDO( FilenameUtils.getFullPath( cwdPath ), FilenameUtils.getName( cwdPath ) );
                file.setDirectory(true);
                try {
                    FileInfoDO[] fileArray = listFiles(userTokenDO, file);

                    if (fileArray != null && fileArray.length > 0) {
                        for (FileInfoDO data : fileArray) {
                            // Null entries and names starting with "." are dropped from the
                            // listing.
                            if (data != null && !data.getName().startsWith(".")) {
                                files.add(data);
                            }
                        }
                    }
                } catch (MLSException e) {
                    // Report the listing failure as a fault.
                    cwdirmdo.setFault(FaultUtils.convert(e));
                }
            }
            cwdirmdo.setFileInfo( files.toArray( new FileInfoDO[ files.size() ] ) );

        }
        return cwdirmdo;
    }

    /**
     * Lists the contents of the given folder through the registered file service.
     * @param userToken           - user token
     */
    protected FileInfoDO[] listFiles(UserTokenDO userToken, final FileInfoDO fileInfo) {
        // Looks the service up again on each call; protected so a subclass can supply its own
        // listing.
        FileService fs = (FileService)ServiceRegistryFactory.getServiceRegistry().getService(FileService.class);
        return fs.list(userToken, fileInfo);
    }

    /**
     *  Default implementation returns the given file information unchanged.
     */
    protected FileInfoDO readFileInfo(UserTokenDO userToken, FileInfoDO fileInfo) {
        return fileInfo;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    private static boolean isUnderHome(String current, String home) {
        // Equal paths fail the length check, so being at home itself never counts as under home.
        if( !current.startsWith( home ) || current.length() <= home.length() ) {
            return false;
        }
        char next = current.charAt( home.length() );
        // The boundary check stops prefix matches: home "/home/u" accepts "/home/u/a" (next char
        // '/') but rejects "/home/ux"; a home already ending in "/" or "\" accepts any longer path
        // with that prefix.
        return next == '/' || next == '\\' || home.endsWith( "/" ) || home.endsWith( "\\" );
    }
}
