/*
 * Implements the server file service on top of a remote GDS repository, turning worker-side file
 * requests into GDS file and folder calls. Most operations check their arguments, map the caller's
 * worker path to a rooted repository location and name with translateFileInfo_clientToGDS, build a
 * fresh GDSClient, and hand a private FileAction subclass to the shared FileserviceActionGds
 * executor. Each action makes its GDS call and logs an SLA_ timing line; actions that change the
 * repository also refresh metadata, and results go back to worker paths through
 * translateFileInfo_GDStoClient. The endpoint and client configuration are static and read by
 * fetchGdsClient at each call, so they come from whichever endpoint constructor ran last. Missing
 * parent folders are built recursively by createPath, and when a PathManager has been set, folder
 * creation and folder moves also update it on a background thread pool.
 */
package com.mathworks.matlabserver.fileservices.impl;

import com.google.common.base.Preconditions;
import com.mathworks.matlabserver.common.fileservice.FilePatternMatcher;
import com.mathworks.matlabserver.fileservices.policy.MetadataProviderManager;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterGdsImpl;
import com.mathworks.matlabserver.fileservices.util.FileserviceActionGds;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileServiceMessageFaultDO;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.internalservices.workersecurity.impl.UserManagerImpl;
import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.ServiceNotFoundException;
import com.mathworks.webservices.gds.FileAccess;
import com.mathworks.webservices.gds.GDSClient;
import com.mathworks.webservices.gds.GDSClientImpl;
import com.mathworks.webservices.gds.model.GDSErrorCode;
import com.mathworks.webservices.gds.model.Resource;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributes;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileAttributesReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadResponse;
import com.mathworks.webservices.gds.model.fileaccess.FileSummary;
import com.mathworks.webservices.gds.model.fileaccess.FileUpdateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderCreateRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderDeleteRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListRequest;
import com.mathworks.webservices.gds.model.fileaccess.FolderListResponse;
import com.mathworks.webservices.gds.model.fileaccess.FolderSummary;
import com.mathworks.webservices.gds.model.fileaccess.MoveRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.util.ByteArrayBuffer;

public class FileServiceGdsImpl implements FileService {
    private static final Logger logger = Logger
            .getLogger(FileServiceGdsImpl.class.getName());

    /** a Java executor for the call execution */
    private FileserviceActionGds fileActionExecutor;

    /** Object for matching patterns against file names */
    FilePatternMatcher filePatternMatcher;

    /** Wrapper around the filename conversion done from
     *  the worker to the server domain
     */
    private FilenameConverter filenameConverter;

    /** provider of file metadata */
    private MetadataProviderManager metadataProvider;
    
    /** path manager instance */
    private PathManager pathManager = null;
    
    /**
     * Locale set on each GDSClient built by fetchGdsClient, so every request this service makes
     * uses the same locale.
     */
    private static final String clientLocale = "en-US";
    
    /**
     * Background pool for PathManager updates after a folder is created or moved; the tasks are
     * fire-and-forget, so their failures are not reported to the caller of the file operation. A
     * cached pool starts threads as needed and reuses idle ones.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    
    /**
     * Recursion limit for createPath: callers start at depth 1 and each missing parent adds one,
     * so one call chain attempts at most this many folders, the requested one and up to 19
     * ancestors, before it throws FileService.IOError.
     */
    private static final int MAX_FOLDER_DEPTH = 20;

    /**
     * Client string set on each GDSClient by fetchGdsClient.
     */
    private static final String CLIENT_NAME = "MOTW";
    /**
     * Connection and socket timeouts in milliseconds, 60 s and 30 s, applied only by the endpoint
     * constructor when it builds clientConfig.
     */
    private static final int CONNECTION_TIMEOUT = 60 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Static, so shared by all instances: the last endpoint constructor to run sets the endpoint
     * and configuration that every instance's fetchGdsClient uses.
     */
    private static String gdsEndpoint;
    private static ClientConfiguration clientConfig;

    /**
     * Runs only the shared initialization; the client argument is not stored, and the static
     * endpoint and configuration keep whatever values they already have.
     */
    public FileServiceGdsImpl(GDSClientImpl gdsClient, FilenameConverterGdsImpl filenameConverter) {
        init(filenameConverter);
    }

    /**
     * Stores the endpoint in the static field and builds a new static ClientConfiguration with the
     * two timeouts, replacing any set by an earlier instance, then runs the shared initialization.
     */
    public FileServiceGdsImpl(String gdsEndpoint, FilenameConverterGdsImpl filenameConverter) {
        this.gdsEndpoint = gdsEndpoint;
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(CONNECTION_TIMEOUT);
        clientConfig.setSocketTimeout(SOCKET_TIMEOUT);

        init(filenameConverter);
    }

    /**
     * Sets up the state every operation relies on: the converter for worker/server path mapping, a
     * new metadata manager, the shared-folder pattern matcher and the singleton action executor.
     */
    private void init(FilenameConverter filenameConverter) {
        this.filenameConverter = filenameConverter;
        this.metadataProvider = new MetadataProviderManager();
        this.filePatternMatcher = new FilePatternMatcher();
        this.fileActionExecutor = FileserviceActionGds.getInstance();
    }

    /**
     * Null by default; while it is null, folder creation and folder moves skip the background path
     * updates.
     */
    public PathManager getPathManager() {
        return pathManager;
    }

    public void setPathManager(PathManager pathManager) {
        this.pathManager = pathManager;
    }

    /**
     * Builds a new GDS client for each operation rather than sharing one, configured with the
     * static endpoint, the client string and the locale; the endpoint is read at call time, so
     * values set by the most recent endpoint constructor apply to later calls of every instance.
     */
    private GDSClient fetchGdsClient(ClientConfiguration clientConfig) {
        GDSClient gdsClient = new GDSClientImpl(clientConfig);

        gdsClient.setEndpoint(gdsEndpoint);
        gdsClient.setClientString(CLIENT_NAME);
        gdsClient.setLocale(clientLocale);
        return gdsClient;
    }

    /**
     * Create a file with the given properties.
     * @param userToken the user acting on this file.
     * @param file a FileDO with the information of the file to be created.
     * @return fileInfoDO of the created file.
     */
    @Override
    public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException {
        logger.info("Entering create(userToken=" + userToken + ", fileDO=" + file + ")");

        // assume error checked already by caller:
        Preconditions.checkArgument(userToken != null, "create() was called with a null token");
        Preconditions.checkArgument(file != null, "create() was called with a null fileDO");
        Preconditions.checkArgument(file.getFileInfo() != null, "create() was called with a null fileInfoDO");

        FileInfoDO returnInfo = null;

        // The shared-folder check runs on the worker-side path, location plus "/" plus name,
        // before any translation; creating anything there throws SharingService.GeneralError
        // without contacting GDS.
        if (filePatternMatcher.isSharedFolderOrDescendent(getFullPath(file.getFileInfo()))) {
            // we do not modify contents shared by others
            logger.severe("Received call to create a file under another user's shared location: " + file);
            throw new MLSException("SharingService.GeneralError", "Contents shared by others can not be modified");
        }

        // translate the file info:
        FileInfoDO fileInfo = translateFileInfo_clientToGDS(userToken, file.getFileInfo(), false);

        // ensure that the passed content is included for files, but belongs
        // only to the file case
        FileDO workFile = new FileDO(fileInfo);

        // Directories get no content or data; for files both are copied from the request, though
        // FileCreate sends only the byte data. The translated info always has type text/plain for
        // files, so that is the content type used.
        if (!fileInfo.isDirectory()) {
            workFile.setContent(file.getContent());
            workFile.setData(file.getData());
        }

        logger.info("Calling fileCreateAction for fileDO=" + workFile + ")");
        // FileCreate performs the GDS call, creating missing parent folders when needed, and its
        // result is already mapped back to worker paths.
        GDSClient gdsClient = fetchGdsClient(clientConfig);
        FileCreate fileCreateAction = new FileCreate(workFile, gdsClient, userToken);
        returnInfo = fileActionExecutor.execute(fileCreateAction);

        logger.info("Returning from create: " + returnInfo);
        return returnInfo;
    }

    /**
     * Read the given file attributes.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file whose attributes are being requested.
     * @return fileInfo of the read-only attributes of the file.
     */
    @Override
    public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering readInfo(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");

        // assume checked already by caller:
        Preconditions.checkArgument(userToken != null, "readInfo() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "readInfo() was called with a null fileDO");

        FileInfoDO returnInfo = null;

        // A shared path is not read from GDS: the method logs and returns null, so callers must
        // handle a null result for shared files.
        if (filePatternMatcher.isSharedFolderOrDescendent(getFullPath(fileInfo))) {
            logger.info("Reading file info for shared file: " + fileInfo);
        } else {
            // isReadInfo true makes the translation fold the name into the path and split it again
            // at the last server separator, so files and folders alike are addressed by their full
            // path.
            FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, true);

            GDSClient gdsClient = fetchGdsClient(clientConfig);
            logger.info("Calling fileInfoReadAction for fileInfo=" + gdsFileInfo + ")");
            // The original worker-side fileInfo goes in as well: FileInfoRead writes the directory
            // flag, size and dates into that object and returns it, so the caller's argument is
            // updated in place.
            FileInfoRead fileInfoReadAction = new FileInfoRead(gdsFileInfo, fileInfo, gdsClient, userToken);
            returnInfo = fileActionExecutor.execute(fileInfoReadAction);

            logger.info("Returning from readInfo: " + returnInfo);
        }
        return returnInfo;
    }

    /**
     * Read the given file.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file being requested.
     * @return fileDO with the content of the file.
     */
    @Override
    public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering read(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");
        
        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "read() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "read() was called with a null fileInfoDO");
        // Directories are rejected with IllegalArgumentException; for files the translation below
        // converts only the location and keeps the caller's name.
        Preconditions.checkArgument(!fileInfo.isDirectory(), "read() was called for a directory: %s", fileInfo);
        
        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, false);
        
        GDSClient gdsClient = fetchGdsClient(clientConfig);
        logger.info("Calling fileReadAction for fileInfo=" + gdsFileInfo + ")");
        // FileRead returns the whole content as a byte array together with the request info mapped
        // back to worker paths.
        FileRead fileReadAction = new FileRead(gdsFileInfo, gdsClient, userToken);
        FileDO returnInfo = fileActionExecutor.execute(fileReadAction);
        
        logger.info("Returning from read: " + returnInfo);
        return returnInfo;
    }

    /**
     * Read the given file.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file being requested.
     * @return InputStream with the content of the file
     */
    @Override
    public InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering readContent(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");
        
        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "readContent() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "readContent() was called with a null fileInfoDO");

        // This translation is only logged; read() translates fileInfo again itself. The whole file
        // is held in memory and wrapped in a ByteArrayInputStream, and a directory fails inside
        // read() with IllegalArgumentException.
        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, false);
        logger.info("Calling read for fileInfo=" + gdsFileInfo + ")");
        FileDO file = read(userToken, fileInfo);
        ByteArrayInputStream returnStream = new ByteArrayInputStream(file.getData());

        logger.info("Returning from readContent: " + returnStream.toString());
        return returnStream;
    }

    /**
     * Open a file for read/write access.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file being opened.
     * @return fileDO with the content of the file.
     */
    @Override
    public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering open(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "open() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "open() was called with a null fileInfoDO");

        // Opening keeps no state and takes no lock: after a translation used only for logging, it
        // returns the same result as read(), including its rejection of directories.
        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, false);

        logger.info("Calling read for fileInfo=" + gdsFileInfo + ")");
        FileDO returnDO = read(userToken, fileInfo);
        logger.info("Returning from open: " + returnDO);

        return returnDO;
    }

    /**
     * Update the given file.
     * @param userToken the user acting on this file.
     * @param file a fileDO with the information and content of the file to be updated.
     * @return fileInfoDO of the updated file.
     */
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException {
        logger.info("Entering update(userToken=" + userToken + ", fileDO=" + file + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "update() was called with a null token");
        Preconditions.checkArgument(file != null && file.getFileInfo() != null, "update() was called with a null fileDO");
        // Directories are rejected with IllegalArgumentException, since only file bodies can be
        // replaced.
        Preconditions.checkArgument(!file.getFileInfo().isDirectory(), "update() was called for a directory: %s", file.getFileInfo());

        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, file.getFileInfo(), false);
        // A new FileDO carries the translated info plus the caller's content and data; FileUpdate
        // sends only the data, replacing the file body, with content type text/plain set by the
        // translation.
        FileDO gdsFile = new FileDO(gdsFileInfo);
        gdsFile.setContent(file.getContent());
        gdsFile.setData(file.getData());

        GDSClient gdsClient = fetchGdsClient(clientConfig);
        logger.info("Calling fileUpdateAction for fileDO=" + gdsFile + ")");
        FileUpdate fileUpdateAction = new FileUpdate(gdsFile, gdsClient, userToken);
        FileInfoDO returnInfo = fileActionExecutor.execute(fileUpdateAction);

        logger.info("Returning from update: " + returnInfo);
        return returnInfo;
    }

    /**
     * Close an open file.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file being closed.
     * @return fileInfoDO of the closed file.
     */
    @Override
    public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering close(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "close() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "close() was called with a null fileDO");
        // invoke add/merge metadata to ensure it is current:
        boolean forceRefresh = true;
        // No GDS call is made: closing only forces a metadata refresh on the caller's info and
        // returns whatever addMetadata gives back.
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        logger.info("Returning from close: " + fileInfo);
        return fileInfo;
    }

    /**
     * Delete the given file.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file to be deleted.
     * @return fileInfoDO of the deleted file.
     */
    @Override
    public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering delete(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "delete() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "delete() was called with a null fileDO");

        // The translated copy, not the caller's object, goes to FileDelete, so the deleted flag it
        // sets never touches fileInfo.
        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, false);
        GDSClient gdsClient = fetchGdsClient(clientConfig);
        logger.info("Calling fileDeleteAction for fileInfo=" + gdsFileInfo + ")");
        FileDelete fileDeleteAction = new FileDelete(gdsFileInfo, gdsClient, userToken);
        FileInfoDO returnInfo = fileActionExecutor.execute(fileDeleteAction);
        logger.info("Returning from delete: " + returnInfo);
        return returnInfo;
    }

    /**
     * Delete the given files.
     * @param userToken the user acting on these files.
     * @param fileInfoArray the list of information of the files to be deleted.
     * @return fileInfoArr of the deleted files.
     */
    @Override
    public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfoArray) throws MLSException {
        logger.info("Entering delete(userToken=" + userToken + ", fileInfo[]=" + fileInfoArray + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "delete() was called with a null token");
        // An empty array fails with IllegalArgumentException. Files are then deleted one at a time
        // through the single-file delete, each with its own client.
        Preconditions.checkArgument(fileInfoArray.length > 0, "delete() was called without any file in the list");

        List<FileInfoDO> filesFailedDeletion = new ArrayList<FileInfoDO>();
        List<FileInfoDO> returnFileInfoList = new ArrayList<FileInfoDO>();

        // Results keep the input order and length: a success adds the info returned by FileDelete,
        // while an MLSException adds the caller's own object, unchanged. For example deleting [a,
        // b, c] where b fails returns [a', b, c'], with b the very object passed in. Exceptions of
        // other types stop the loop and propagate.
        for(FileInfoDO fileInfoDO: fileInfoArray){
            try{
                FileInfoDO updatedFileInfo = delete(userToken, fileInfoDO);
                returnFileInfoList.add(updatedFileInfo);
            }catch(MLSException mlex){
                // Add the files that failed deletion to the failure list
                filesFailedDeletion.add(fileInfoDO);
                // add the file to the return list which was not marked deleted
                returnFileInfoList.add(fileInfoDO);
            }
        }

        FileInfoDO[] returnInfoArr = returnFileInfoList.toArray(new FileInfoDO[returnFileInfoList.size()]);
        logger.info("Returning from delete multiple files: " + returnInfoArr);
        return returnInfoArr;
    }

    /**
     * Move the given files.
     * @param userToken the user acting on these files.
     * @param sourceFileInfoArray the list of information of the files to be moved.
     * @param destinationFileInfo the destination directory.
     * @return fileInfoArr of the moved files.
     */
    @Override
    public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoArray, FileInfoDO destinationFileInfo) throws MLSException{
        logger.info("Entering move(userToken=" + userToken + ", sourceFileInfo[]=" + sourceFileInfoArray + ", destination=" + destinationFileInfo + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "move() was called with a null token");
        Preconditions.checkArgument(sourceFileInfoArray.length > 0, "move() was called without any file in the list");
        Preconditions.checkArgument(destinationFileInfo != null, "move() for a set of files was called with a null destination");
        // Only a directory destination is accepted here; the private single-file move also allows
        // a file destination, which rename relies on.
        Preconditions.checkArgument(destinationFileInfo.isDirectory(), "move() for a set of files was called with a destination that is not a directory: %s", destinationFileInfo);

        // Only the destination is translated here; the sources go to FileMove as the caller passed
        // them, and FileMove translates each one inside its own error handling.
        FileInfoDO gdsDestinationFileInfo = translateFileInfo_clientToGDS(userToken, destinationFileInfo, false);
        GDSClient gdsClient = fetchGdsClient(clientConfig);

        logger.info("Calling fileMoveAction for sourceFileInfoArr=" + sourceFileInfoArray + ", destinationFileInfo=" + destinationFileInfo + ")");
        FileMove fileMoveAction = new FileMove(Arrays.asList(sourceFileInfoArray), gdsDestinationFileInfo, gdsClient, userToken);
        // The returned array has one entry per source in input order; a failed move shows up as
        // the caller's own source object rather than as an exception.
        FileInfoDO[] returnInfoArr = fileActionExecutor.execute(fileMoveAction);

        logger.info("Returning from move multiple files: " + returnInfoArr);
        return returnInfoArr;
    }

    /**
     * Moves one source through FileMove and returns its single result. FileMove adds exactly one
     * entry per source, so index 0 always exists; on failure it is the sourceFile object itself,
     * which rename detects by identity.
     */
    private FileInfoDO move(UserTokenDO userToken, FileInfoDO sourceFile, FileInfoDO destinationFileInfo) throws MLSException{
        logger.info("Entering move(userToken=" + userToken + ", sourceFileInfo=" + sourceFile + ", destination=" + destinationFileInfo + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "move() was called with a null token");
        Preconditions.checkArgument(sourceFile != null, "move() was called with a null source file");
        Preconditions.checkArgument(destinationFileInfo != null, "move() was called with a null destination");

        List<FileInfoDO> sourceFileList = Arrays.asList(new FileInfoDO[] { sourceFile } );
        FileInfoDO gdsDestinationFileInfo = translateFileInfo_clientToGDS(userToken, destinationFileInfo, false);
        GDSClient gdsClient = fetchGdsClient(clientConfig);

        logger.info("Calling fileMoveAction for sourceFile=" + sourceFile + ", destination=" + destinationFileInfo + ")");
        FileMove fileMoveAction = new FileMove(sourceFileList, gdsDestinationFileInfo, gdsClient, userToken);
        FileInfoDO[] returnFileInfoArr = fileActionExecutor.execute(fileMoveAction);

        logger.info("Returning from readInfo: " + returnFileInfoArr[0]);
        return returnFileInfoArr[0];
    }

    /**
     * Rename the given file.
     * @param userToken the user acting on this file.
     * @param originalFileInfo the information of the file to be renamed.
     * @param newFileInfo the information of the file after renaming.
     * @return fileInfoDO of the renamed file (after rename).
     */
    @Override
    public FileInfoDO rename(UserTokenDO userToken, FileInfoDO originalFileInfo, FileInfoDO newFileInfo) throws MLSException{
        logger.info("Entering rename(userToken=" + userToken + ", originalFileInfo=" + originalFileInfo + ", newFileInfo=" + newFileInfo + ")");
        
        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "rename() was called with a null token");
        Preconditions.checkArgument(originalFileInfo != null, "rename() was called with a null fileInfo");
        Preconditions.checkArgument(newFileInfo != null, "rename() was called with a null destination fileInfo");
                
        // Both infos are translated up front, so a name that cannot be translated, for example
        // when no user name can be found, fails with GeneralServerFault before any move is tried.
        FileInfoDO gdsOriginalFileInfo = translateFileInfo_clientToGDS(userToken, originalFileInfo, false);
        FileInfoDO gdsNewFileInfo = translateFileInfo_clientToGDS(userToken, newFileInfo, false);
        
        // A failed move gives back the original info; otherwise the returned info is built from
        // the requested new info, so it carries only the fields that info had.
        if (move(userToken, originalFileInfo, newFileInfo) == originalFileInfo) {
            throw new MLSException("FileService.IOError", "Rename failed for " + originalFileInfo + " to " + newFileInfo);
        }
        FileInfoDO clientNewFileInfo = translateFileInfo_GDStoClient(userToken, gdsNewFileInfo);
        logger.info("Returning from rename: " + clientNewFileInfo);
        return clientNewFileInfo;
    }
    
    /**
     * List the contents of the given folder.
     * @param userToken the user acting on this folder.
     * @param directory the information of the folder whose contents are being requested.
     * @return fileInfoDO list with a description of the contents of the folder.
     */
    @Override
    public FileInfoDO[] list(UserTokenDO userToken, FileInfoDO directory) throws MLSException{
        logger.info("Entering list(userToken=" + userToken + ", fileInfo=" + directory + ")");

        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "list() was called with a null token");
        Preconditions.checkArgument(directory != null, "list() was called with a null folder specification");

        // A directory info is translated with its name folded into the path and split off again,
        // and ListFolderContents rebuilds the folder's full path from that location and name.
        FileInfoDO gdsDirectory = translateFileInfo_clientToGDS(userToken, directory, false);
        GDSClient gdsClient = fetchGdsClient(clientConfig);
        logger.info("Calling folderListAction for fileInfo=" + gdsDirectory + ")");
        ListFolderContents folderListAction = new ListFolderContents(gdsDirectory, gdsClient, userToken);
        // Subfolders come first, then files, each mapped to worker paths; an empty folder gives an
        // empty array.
        FileInfoDO[] returnInfoArr = fileActionExecutor.execute(folderListAction);

        logger.info("Returning from list: " + returnInfoArr);
        return returnInfoArr;
    }
           
    /**
     * Get the mount point on the worker.
     * @return the mount point on the worker node.
     */
    @Override
    public String getWorkerMountPoint() {
        // Mount points come straight from the filename converter; the per-user variants below fail
        // with IllegalArgumentException on a null token before the converter is asked.
        return filenameConverter.getWorkerMountPoint();
    }

    /**
     * Get the mount point on the worker specific to a user.
     * @return the mount point on the worker node.
     */
    @Override
    public String getWorkerMountPoint(UserTokenDO userToken) {
        Preconditions.checkArgument(userToken != null, "getWorkerMountPoint() was called with a null token");

        return filenameConverter.getWorkerMountPoint(userToken);
    }

    /**
     * Get the mount point on the server.
     *  @return the mount point on the server node.
     */
    @Override
    public String getServerMountPoint() {
        return filenameConverter.getServerMountPoint();
    }
    
    /**
     * Get the mount point on the server specific to a user.
     * @return the mount point on the server node.
     */
    @Override
    public String getServerMountPoint(UserTokenDO userToken) {
        Preconditions.checkArgument(userToken != null, "getServerMountPoint() was called with a null token");

        return filenameConverter.getServerMountPoint(userToken);
    }
    
    /**
     * Update the attributes on the given file.
     * @param fileInfo the information of the file being updated.
     * @return fileInfoDO of the updated file.
     */
    @Override
    public FileInfoDO updateInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException{
        logger.info("Entering updateInfo(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");
        
        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "updateInfo() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "updateInfo() was called with a null fileInfo");
        // invoke add/merge metadata to ensure it is current:
        boolean forceRefresh = true;
        // As in close(), nothing is written to GDS: the attributes in fileInfo are not sent, only
        // the metadata is refreshed and returned.
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        logger.info("Returning from updateInfo: " + fileInfo);
        return fileInfo;
    }   
    
    /**
     * Update the content of a file identified by the given file information.
     * @param userToken the user acting on this file.
     * @param fileInfo the information of the file to be updated.
     * @param contents InputStream with the content of the file to be updated.
     * @return fileInfoDO of the updated file
     */
    @Override
    public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo, InputStream contents) throws MLSException {
        logger.info("Entering updateContent(userToken=" + userToken + ", fileInfo=" + fileInfo + ", inputStream=" + contents + ")");
        
        // assume precondition errors caught by caller already:
        Preconditions.checkArgument(userToken != null, "updateContent() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "updateContent() was called with a null fileInfo");
        Preconditions.checkArgument(contents != null, "updateContent() was called with a null InputStream");
        FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, false);
        GDSClient gdsClient = fetchGdsClient(clientConfig);
        logger.info("Calling fileUpdateContents for fileInfo=" + gdsFileInfo + ")");
        // FileUpdateContents reads the whole stream into memory before the upload and leaves
        // closing it to the caller.
        FileUpdateContents fileUpdateAction = new FileUpdateContents(gdsFileInfo, contents, gdsClient, userToken);
        FileInfoDO returnInfo = fileActionExecutor.execute(fileUpdateAction);
        logger.info("Returning from updateContent: " + returnInfo);
        return returnInfo;
    }     
    
    /**
     * Checks if a file exist
     * @param fileInfo the information of the file being checked.
     * @return true if the file exists, false if not.
     */
    @Override
    public boolean exists(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException{
         logger.info("Entering exists(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");
         // assume precondition errors caught by caller already:
         Preconditions.checkArgument(userToken != null, "exists() was called with a null token");
         Preconditions.checkArgument(fileInfo != null, "exists() was called with a null fileInfo");

         boolean returnValue = false;
         
         // A shared path is reported as absent, returning false without contacting GDS.
         if (filePatternMatcher.isSharedFolderOrDescendent(getFullPath(fileInfo))) {
            logger.info("Checking the existence of shared file: " + fileInfo);
         } else {
            // Translated as for readInfo. The attribute read writes the directory flag, size and
            // dates into the caller's fileInfo, so a true result also updates the argument.
            FileInfoDO gdsFileInfo = translateFileInfo_clientToGDS(userToken, fileInfo, true);        
            try{
                GDSClient gdsClient = fetchGdsClient(clientConfig);        
                logger.info("Calling fileInfoReadAction for fileInfo=" + gdsFileInfo + ")");
                FileInfoRead fileInfoReadAction = new FileInfoRead(gdsFileInfo, fileInfo, gdsClient, userToken);
                FileInfoDO returnInfo = fileActionExecutor.execute(fileInfoReadAction);
                
                logger.info("Return from readInfo: " + returnInfo);
                returnValue = true;
            }catch(MLSException mlex){
                // Only the FileService.IOError fault code, which FileInfoRead uses for a missing
                // resource or parent, means false; any other MLSException is rethrown, and other
                // exception types pass through unchanged.
                if(!mlex.getFaultCode().equals("FileService.IOError")){
                    throw mlex;
                }
            }
         }         
         return returnValue;         
    }

    /** Utility to get the full path of the file passed above */
    private String getFullPath(FileInfoDO fileInfo) {
        // Joins with a fixed "/", skipping null parts: location "/shared/x" and name "a.m" give
        // "/shared/x/a.m", a null location with name "a.m" gives "/a.m", and both null give an
        // empty string. The result feeds only the shared-folder checks.
        String path = "";

        if (fileInfo.getLocation() != null) {
            path += fileInfo.getLocation();
        }
        if (fileInfo.getName() != null) {
            path += "/" + fileInfo.getName();
        }

        return path;
    }

    /**
     * Maps a worker-side FileInfoDO to a new object addressed by a rooted repository location and
     * name; the input itself is not modified. A directory flag or isReadInfo folds the name into
     * the converted path, which is then split at the last server separator; otherwise a file keeps
     * the caller's name and only its location is converted.
     */
    private FileInfoDO translateFileInfo_clientToGDS(UserTokenDO userToken, FileInfoDO fileInfo, boolean isReadInfo)
        throws MLSException{

        logger.info("Entering translateFileInfo_clientToGDS(userToken=" + userToken + ", fileInfo=" + fileInfo + ", isReadInfo=" + isReadInfo + ")");

        // In case an user token is not provided, attempt to fetch the user token
        // from executors.
        if(userToken.getName() == null){
            // A token without a name is replaced by the one registered for this worker; the
            // replacement is local to this call, so the caller's token stays as it was. If it
            // still has no name, translation is impossible and GeneralServerFault is thrown.
            userToken = fetchUserToken();

            // without a user name the file info can not be translated
            if(userToken.getName() == null){
                throw new MLSException("GeneralServerFault", "Can not fetch the user Id -> can not translate filename to repository location; file: " + fileInfo);
            }
        }

        // Only the fields set below are carried over; size, version and type from the caller are
        // not copied.
        FileInfoDO translatedFileInfo = new FileInfoDO();

        // populate the values we can "as is":
        translatedFileInfo.setDirectory(fileInfo.isDirectory());
        translatedFileInfo.setCreated(fileInfo.getCreated());
        translatedFileInfo.setFilePermissions(fileInfo.getFilePermissions());

        // copy also the modification date
        translatedFileInfo.setModified(fileInfo.getModified());
        translatedFileInfo.setDirectory(fileInfo.isDirectory());
        translatedFileInfo.setShareAttributes(fileInfo.getShareAttributes());

        // for files, we need to specify the mime type
        if (!fileInfo.isDirectory()) {
            // Files always get type text/plain here, whatever type the caller set; directories are
            // left without a type.
            translatedFileInfo.setType("text/plain");
        }

        // build the worker-side path and convert it to the server-side repository path
        String mountPoint = getServerMountPoint();
        String filePath = fileInfo.getLocation();
        String fileName = fileInfo.getName();
        String workerSeparator = filenameConverter.getWorkerFileSeparator();

        // For directories and info reads with a non-empty name, the name is appended with a worker
        // separator added only when neither side has one: with separator "/", location
        // "/home/u/proj" and name "data" give "/home/u/proj/data", and so do "/home/u/proj/" and
        // "data".
        if ((fileInfo.isDirectory() || isReadInfo) && (!fileName.isEmpty())) {
            // For directories and info reads the file name is appended
            // to the path, adding a separator if needed
            filePath +=
                    ((filePath.endsWith(workerSeparator) || fileName.startsWith(workerSeparator)) ? "" : workerSeparator) +
                    fileName;
        }

        // Convert the filename
        String serverFilePath = filenameConverter.convertFilenameFromWorkerToServer(userToken, filePath);

        // strip the added mount point
        if (serverFilePath.startsWith(mountPoint)) {
            // If the converter put the server mount point in front, it is removed, so the mount
            // point followed by "/proj/data" becomes "/proj/data"; the next step restores a
            // leading separator if the strip left none.
            serverFilePath = serverFilePath.substring(mountPoint.length());
        }

        // make sure the returned path is rooted, so that it can be used to query
        // the repository
        String serverSeparator = filenameConverter.getServerFileSeparator();
        if (!serverFilePath.startsWith(serverSeparator)) {
            serverFilePath = serverSeparator + serverFilePath;
        }

        // Path and name are split when the name was folded into the path above, or when a file has
        // no name, so that the last path part serves as one.
        if (isReadInfo || fileInfo.isDirectory() || (fileInfo.getName() == null) || (fileInfo.getName().isEmpty())) {
            // For directories or if the filename is not been passed, then separate the path and name

            String serverFileName = "";

            // Isolate the filename (the last token after the separator) from the pathname:
            int i = serverFilePath.lastIndexOf(serverSeparator);
            // lastIndexOf gives a value below the length, and after rooting it is at least 0, so
            // this branch runs: "/proj/data" gives i = 5, name "data" and location "/proj", while
            // "/proj/" gives an empty name and location "/proj".
            if (i < serverFilePath.length()) {
                // we have an extra token after the "/":
                serverFileName = serverFilePath.substring(i + 1);
                serverFilePath = serverFilePath.substring(0, i);
            }

            // make sure the location is rooted:
            if (!serverFilePath.startsWith(serverSeparator)) {
                // A top-level entry such as "/data" leaves an empty location, which becomes the
                // bare separator "/".
                serverFilePath = serverSeparator + serverFilePath;
            }

            translatedFileInfo.setLocation(serverFilePath);
            translatedFileInfo.setName(serverFileName);
        } else {
            // the file case: server-side path and name are specified and should now be copied
            translatedFileInfo.setLocation(serverFilePath);
            // For a named file, the converted location is kept whole and the caller's name is
            // copied unchanged; the actions join the two when they build the resource path.
            translatedFileInfo.setName(fileInfo.getName());
        }

        logger.info("Returning from translateFileInfo_clientToGDS: " + translatedFileInfo);
        return translatedFileInfo;
    }

    /**
     * Maps repository-side info back to a new worker-side object: only the location goes through
     * the converter, while the name, directory flag, dates, permissions, share attributes, version
     * and size are copied as they are.
     */
    private FileInfoDO translateFileInfo_GDStoClient(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering translateFileInfo_GDStoClient(userToken=" + userToken + ", fileInfo=" + fileInfo + ")");

        // In case an user token is not provided, attempt to fetch the user token
        // from executors.
        if(userToken.getName() == null){
            // Same user-name fallback as the client-to-server translation; the registered token is
            // used only within this call.
            userToken = fetchUserToken();

            // without a user name the file info can not be translated
            if(userToken.getName() == null){
                throw new MLSException("GeneralServerFault", "Can not fetch the user Id -> can not translate filename from repository location; file: " + fileInfo);
            }
        }

        FileInfoDO translatedFileInfo = new FileInfoDO();

        String filePath = fileInfo.getLocation();
        String translatedFilePath = filenameConverter.convertFilenameFromServerToWorker(userToken, filePath);
        translatedFileInfo.setLocation(translatedFilePath);
        translatedFileInfo.setName(fileInfo.getName());
        
        // populate the other values we can "as is":
        translatedFileInfo.setDirectory(fileInfo.isDirectory());
        translatedFileInfo.setCreated(fileInfo.getCreated());
        translatedFileInfo.setFilePermissions(fileInfo.getFilePermissions());

        // copy also the modification date
        translatedFileInfo.setModified(fileInfo.getModified());
        translatedFileInfo.setDirectory(fileInfo.isDirectory());
        translatedFileInfo.setShareAttributes(fileInfo.getShareAttributes());
        translatedFileInfo.setVersion(fileInfo.getVersion());
        translatedFileInfo.setSize(fileInfo.getSize());

        logger.info("Returning from translateFileInfo_GDStoClient: " + translatedFileInfo);
        return translatedFileInfo;
    }

    /**
     * Joins a repository location and a name with one server separator where needed, e.g. "/proj"
     * and "data" give "/proj/data"; an empty name leaves the location as it is.
     */
    private String joinWithServerSeparator(String location, String name) {
        // A location that already ends with the separator gets none added, so "/" and "data" give
        // "/data".
        final String separator = filenameConverter.getServerFileSeparator();
        return location + (location.endsWith(separator) || name.isEmpty() ? "" : separator) + name;
    }

    /**
     * Tells whether a GDS client or service exception carries one of the given error codes by
     * mapping its code string with GDSErrorCode.valueOf. A null or unknown code makes valueOf
     * throw; that is caught and logged and the answer is false, so unrecognized errors count as
     * not in the set. A null or other exception type fails the preconditions with
     * IllegalArgumentException.
     */
    private boolean isGdsClientErrorInSet(RuntimeException mwe, EnumSet<GDSErrorCode> errorsSet){
        Preconditions.checkArgument(mwe != null, "isGdsClientErrorInSet() was called with a null exception instance");
        Preconditions.checkArgument((mwe instanceof MathWorksClientException) || (mwe instanceof MathWorksServiceException), "isGdsClientErrorInSet() called with an exception of non-gds error class: " + mwe.getClass().getName());

        boolean result = false;
        String codeStr = "";

        try{
            if(mwe instanceof MathWorksClientException){
                codeStr = ((MathWorksClientException) mwe).getErrorCode();
            }else{
                codeStr = ((MathWorksServiceException) mwe).getErrorCode();
            }

            GDSErrorCode gdsCode = GDSErrorCode.valueOf(codeStr);

            if(errorsSet.contains(gdsCode)){
                result = true;
            }
        }catch (Exception ex){
            logger.warning("Failed checking if the GDS returned error: \"" + mwe + "\", error code: \"" + codeStr + "\" is in the set: " + errorsSet + " : " + ex.getMessage());
        }

        return result;
    }

    /**
     * Creates the folder at path, building missing ancestors by recursion: an existing folder
     * counts as success, a missing parent leads to a call on the parent path and then one retry,
     * and any other service error is rethrown. depth counts recursion levels from 1.
     */
    private void createPath(FileAccess fileAccessor, String path, int depth) {
        Preconditions.checkArgument(path != null, "createPath() was called with an null path arg");
        Preconditions.checkArgument(!path.isEmpty(), "createPath() was called with an empty path string");
        // Depth 21 means 20 folders were already attempted in this chain, so the call gives up
        // with FileService.IOError before making another request.
        if (depth > MAX_FOLDER_DEPTH) {
            throw new MLSException("FileService.IOError", "Create folder called for a path with more than the maximum depth of " + MAX_FOLDER_DEPTH + "; path=" + path);
        }
        
        Resource folderResource = new Resource();
        folderResource.setPath(path);
        FolderCreateRequest requestCreateFolder = new FolderCreateRequest().withResource(folderResource);

        final long start = System.nanoTime();
        boolean keepGoing = true;
        // first try for the requested path:
        try {
            // Client-side GDS exceptions are not caught here and propagate to the caller.
            fileAccessor.createFolder(requestCreateFolder);
            final String operationName = "GDScreateFolder";
            logger.info("SLA_" + operationName +":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            keepGoing = false;
        } catch (MathWorksServiceException mwse) {
            // An existing folder ends the work as if it had just been created. A code that
            // isGdsClientErrorInSet cannot map is in neither set and so takes the rethrow branch;
            // only the two not-exist codes fall through to the parent step.
            if(isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.RESOURCE_ALREADY_EXISTS))){
                final String operationName = "GDScreateAlreadyExistingFolder";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                keepGoing = false;
            }else if(!isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.PARENT_RESOURCE_DOES_NOT_EXIST,
                                                             GDSErrorCode.RESOURCE_DOES_NOT_EXIST))){
                // We don't know what does this error mean
                final String operationName = "GDScreateFolderFailed";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                logger.warning("Create folder in GDS failed with error code " + mwse.getErrorCode());
                throw mwse;
            }
            // if try to create resource failed then create parent folder with recursive call, and then
            // try again to create resource with requested path
        }

        if(keepGoing){
            // The parent is found on the normalized form without a trailing separator, so "/a/b/c"
            // and "/a/b/c/" both give index 4. normalizeNoEndSeparator returns null for a path it
            // cannot normalize, and the index is then -1.
            int lastSeparatorIdx = FilenameUtils.indexOfLastSeparator(FilenameUtils.normalizeNoEndSeparator(path));

            // An index of 0 or 1 means the parent would be the root, so a first-level folder whose
            // parent is reported missing fails here: "/a" gives index 0.
            if (lastSeparatorIdx <= 1) {
                throw new MLSException("FileService.IOError", "Create folder called for the root folder.");
            }
            // The parent keeps its trailing separator and the recursion passes depth + 1: "/a/b/c"
            // recurses on "/a/b/", which in turn recurses on "/a/" if "/a/b" is missing too.
            String basePath = path.substring(0, lastSeparatorIdx + 1);

            createPath(fileAccessor, basePath, depth + 1);
            long start_2 = 0L;
            // The retry is not wrapped in a catch, so its failure reaches the caller; the timing
            // logged for it runs from the first attempt and so includes the parent creation.
            fileAccessor.createFolder(requestCreateFolder);
            final String operationName = "GDScreateFolder";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
        }
        // Only the outermost call, at depth 1, logs the total time of the whole path creation.
        if(depth == 1){
            final String operationName = "GDScreatePath";
            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
        }
    }

    /**
     * Looks up the UserManager in the service registry by UserManagerImpl.NAME and returns its
     * token; that token's name may still be null, which both translations check.
     */
    private UserTokenDO fetchUserToken(){
        UserManager userManager = (UserManager) ServiceRegistryFactory
            .getServiceRegistry()
            .getService(UserManagerImpl.NAME);
        UserTokenDO userToken = userManager.getUserToken();
        logger.info("Have fetched userToken for user: " + userToken.getName());
        return userToken;
    }

    /**
     * Creates a file or folder from a FileDO whose info is already in repository form and returns
     * the created info mapped back to worker paths.
     */
    private class FileCreate extends FileserviceActionGds.FileAction<FileInfoDO> {
        private FileDO fileDO;
        FileCreate(FileDO fileDO, GDSClient gdsClient, UserTokenDO userToken) {
            this.fileDO = fileDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }

        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            final FileAccess fileAccessor = gdsClient.getFileAccess();
            FileInfoDO fileInfo = fileDO.getFileInfo();

            // The resource path is the location, a separator if it has none, then the name:
            // "/proj" and "data" give "/proj/data". One trailing separator is trimmed, so an empty
            // name under "/" gives the empty path that marks the user's root.
            String path = fileInfo.getLocation();
            String fileSeparator = filenameConverter.getServerFileSeparator();
            path += (path.endsWith(fileSeparator) ? "" : fileSeparator);
            path += fileInfo.getName();

            // clean off the extra trailing "/" if present:
            if (path.endsWith(fileSeparator)) {
                path = path.substring(0, path.length() - 1);
            }

            if(fileInfo.isDirectory()){
                // Creating the root is skipped with a warning, and the method still goes on to
                // refresh metadata and return the translated info.
                if(path.isEmpty()){
                    logger.warning("Request to create the user's root folder; ignoring");
                }else{
                    Resource folderResource = new Resource();
                    folderResource.setPath(path);
                    FolderCreateRequest folderCreateReq = new FolderCreateRequest().withResource(folderResource);
                    long start = System.nanoTime();
                    try{
                        fileAccessor.createFolder(folderCreateReq);
                        final String operationName = "GDScreateFolder";
                        logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));

                        // add the new folder to the path, if a path manager is set:
                        if (pathManager != null) {
                            // allow this work to be done asynchronously; we need to convert to client domain:
                            final String folder = filenameConverter.convertFilenameFromServerToWorker(userToken, path);
                            // The worker-side folder name is computed on the calling thread, since
                            // it needs the user token; only the PathManager update runs in the
                            // background, and its outcome is not awaited.
                            asyncExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    logger.info("Adding folder to path: " + folder);
                                    pathManager.addFolderToPath(folder);
                                }
                            });
                       }
                    }catch(MathWorksServiceException mwse){
                        // Unlike createPath, an existing folder is an error here, and the service
                        // exception is rethrown to the caller.
                        if(isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.RESOURCE_ALREADY_EXISTS))){
                            logger.warning("Path already exists: " + path);
                            throw mwse;
                        }else if(isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.PARENT_RESOURCE_DOES_NOT_EXIST,
                                                                        GDSErrorCode.RESOURCE_DOES_NOT_EXIST))){
                            logger.info("Path does not exist; creating path: " + fileInfo.getLocation());
                            // A missing parent is built with createPath from the folder's location
                            // and the create is retried once; this retry sits inside the catch
                            // block, so a second failure propagates unhandled.
                            createPath(fileAccessor, fileInfo.getLocation(), 1);

                            start = System.nanoTime();
                            fileAccessor.createFolder(folderCreateReq);
                            final String operationName = "GDScreateFolder";
                            logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                        }else{
                            logger.severe("Directory creation failed for fileInfo: " + fileInfo + " with error: " + mwse.getMessage());
                            throw mwse;
                        }
                    }
                 }
            }else{
                Resource fileResource = new Resource();
                fileResource.setPath(path);
                // Only the byte data is sent as content; the content type falls back to text/plain
                // when none is set.
                FileCreateRequest fileCreateReq = new FileCreateRequest().withResource(fileResource)
                                                                         .withContentType(fileInfo.getType() != null ? fileInfo.getType() : "text/plain")
                                                                         .withContent(fileDO.getData());
                long start = System.nanoTime();
                try {
                    fileAccessor.createFile(fileCreateReq);
                    final String operationName = "GDScreateFile";
                    logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                } catch (MathWorksServiceException mwse) {
                    // if try to create resource failed then create parent folder and retry to create resource
                    if (isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.PARENT_RESOURCE_DOES_NOT_EXIST,
                                                               GDSErrorCode.RESOURCE_DOES_NOT_EXIST))) {
                        logger.info("Path does not exist; creating path: " + fileInfo.getLocation());
                        // As for folders, missing parents are created from the file's location and
                        // the create is retried once; any other service error, including an
                        // existing file, is rethrown.
                        createPath(fileAccessor, fileInfo.getLocation(), 1);

                        start = System.nanoTime();
                        fileAccessor.createFile(fileCreateReq);
                        final String operationName = "GDScreateFile";
                        logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                    } else {
                        logger.severe("File creation failed for fileInfo: " + fileInfo + " with error: " + mwse.getMessage());
                        throw mwse;
                    }
                }
            }

            // invoke add/merge metadata to ensure it is current:
            boolean forceRefresh = true;
            // The metadata refresh works on the repository-side info; its result is then mapped
            // back to worker paths for the caller.
            fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);

            return translateFileInfo_GDStoClient(userToken, fileInfo);
        }
    }

    /**
     * Replaces the body of an existing file with the FileDO's byte data; a missing file is
     * reported, not created.
     */
    private class FileUpdate extends FileserviceActionGds.FileAction<FileInfoDO> {
        private FileDO fileDO;

        FileUpdate(FileDO fileDO, GDSClient gdsClient, UserTokenDO userToken) {
            this.fileDO = fileDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }

        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            final FileAccess fileAccessor = gdsClient.getFileAccess();
            FileInfoDO fileInfo = fileDO.getFileInfo();
            // The normalized location and the name are concatenated as they stand, with no
            // separator added, so "/proj/" and "a.m" give "/proj/a.m".
            String path = FilenameUtils.normalize(fileInfo.getLocation());

            Resource fileResource = new Resource();
            fileResource.setPath(path + fileInfo.getName());

            FileUpdateRequest fileUpdateReq = new FileUpdateRequest().withResource(fileResource)
                                                                     .withContentType(fileInfo.getType() != null ? fileInfo.getType() : "text/plain")
                                                                     .withContent(fileDO.getData());

            long start = System.nanoTime();
            try{
                fileAccessor.updateFile(fileUpdateReq);
            }catch(ServiceNotFoundException ex){
                logger.severe("Update called for a file that does not exist: " + fileInfo);
                throw ex;
            } catch (MathWorksServiceException mwse) {
                if (isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.RESOURCE_DOES_NOT_EXIST))){
                    logger.severe("Update called for a file that does not exist: " + fileInfo);
                } else {
                    logger.severe("Update failed for file : " + fileInfo + " with error: " + mwse);
                }
                throw mwse;
            }finally{
                final String operationName = "GDSupdateFile";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }

            // invoke add/merge metadata to ensure it is current:
            boolean forceRefresh = true;
            // Metadata is refreshed only after a successful update, then the info is mapped back
            // to worker paths.
            fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);

            return translateFileInfo_GDStoClient(userToken, fileInfo);
        }
    }

    /**
     * Deletes a file or folder named by repository-side info, marks that info deleted, refreshes
     * its metadata and returns it mapped back to worker paths.
     */
    private class FileDelete extends FileserviceActionGds.FileAction<FileInfoDO> {
        private FileInfoDO fileInfoDO;
        FileDelete(FileInfoDO fileInfoDO, GDSClient gdsClient, UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }
        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            final FileAccess fileAccessor = gdsClient.getFileAccess();
            long start = 0;
            
            if(fileInfoDO.isDirectory()){
                String fileSeparator = filenameConverter.getServerFileSeparator();
                Resource folderResource = new Resource();
                // Folder paths drop any trailing separator from the location and add exactly one
                // before the name: "/proj/" and "data" give "/proj/data". Folder deletion has no
                // catch, so its errors propagate without the logging the file branch does.
                folderResource.setPath(FilenameUtils.normalizeNoEndSeparator(fileInfoDO.getLocation()) + fileSeparator + fileInfoDO.getName());
                FolderDeleteRequest folderDeleteRequest = new FolderDeleteRequest().withResource(folderResource);

                start = System.nanoTime();
                fileAccessor.deleteFolder(folderDeleteRequest);

                final String operationName = "GDSdeleteFile";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }else{
                // File paths concatenate the normalized location and the name directly, as
                // FileRead and FileUpdate do.
                String path = FilenameUtils.normalize(fileInfoDO.getLocation());
                Resource fileResource = new Resource();
                fileResource.setPath(path + fileInfoDO.getName());
                FileDeleteRequest fileDeleteReq = new FileDeleteRequest().withResource(fileResource);

                try{
                    start = System.nanoTime();
                    fileAccessor.deleteFile(fileDeleteReq);
                }catch(ServiceNotFoundException ex){
                    logger.severe("Delete called for a file that does not exist: " + fileInfoDO);
                    throw ex;
                } catch (MathWorksServiceException mwse) {
                    // A missing file or parent is logged as such; every service error is rethrown
                    // either way.
                    if (isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.RESOURCE_DOES_NOT_EXIST,
                                                               GDSErrorCode.PARENT_RESOURCE_DOES_NOT_EXIST))){
                        logger.severe("Delete called for a file that does not exist: " + fileInfoDO);
                    }
                    throw mwse;
                }finally {
                    final String operationName = "GDSdeleteFile";
                    logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                }
            }

            // Reached only after the GDS delete returned; the flag is set on the translated copy
            // made by delete(), not on the caller's object.
            fileInfoDO.setDeleted(true);
            // invoke add/merge metadata to ensure it is current:
            boolean forceRefresh = true;
            fileInfoDO = metadataProvider.addMetadata(fileInfoDO, forceRefresh);

            return translateFileInfo_GDStoClient(userToken, fileInfoDO);
        }
    }

    /**
     * Reads a file's full contents from GDS into memory and pairs them with the request info.
     */
    private class FileRead extends FileserviceActionGds.FileAction<FileDO> {
        private FileInfoDO fileInfoDO;

        FileRead(FileInfoDO fileInfoDO, GDSClient gdsClient, UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }

        @Override
        public FileDO call() throws MathWorksServiceException, MathWorksClientException {
            final FileAccess fileAccessor = gdsClient.getFileAccess();
            String path = FilenameUtils.normalize(fileInfoDO.getLocation());

            Resource fileResource = new Resource();
            fileResource.setPath(path + fileInfoDO.getName());

            long start = System.nanoTime();
            FileReadResponse fileReadResponse;
            try {
                // The timing is logged in finally, so failed reads are timed too; a failure
                // propagates and no FileDO is built.
                fileReadResponse = fileAccessor.readFile(new FileReadRequest().withResource(fileResource));
            } finally {
                final String operationName = "GDSreadFile";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }
            byte[] fileContentsBytes = fileReadResponse.getResponseBody();
            // The bytes are paired with the request info mapped back to worker paths, so the size
            // and dates in the result are whatever that info carried, not values read from GDS.
            final FileInfoDO serverFileInfoDO = translateFileInfo_GDStoClient(userToken, fileInfoDO);
            FileDO fileDO = new FileDO(serverFileInfoDO);
            fileDO.setData(fileContentsBytes);

            return fileDO;
        }
    }

    /**
     * Uploads the contents of an InputStream as the new file body and returns the updated info
     * with its size set from the number of bytes sent.
     */
    private class FileUpdateContents extends FileserviceActionGds.FileAction<FileInfoDO> {
        private FileInfoDO fileInfoDO;
        private InputStream contentsStream;

        FileUpdateContents(FileInfoDO fileInfo, InputStream contents,  GDSClient gdsClient, UserTokenDO userToken) {
            this.fileInfoDO = fileInfo;
            this.contentsStream = contents;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }

        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            final FileAccess fileAccessor = gdsClient.getFileAccess();

            // The stream is drained in 1000-byte chunks into a growing buffer until read returns
            // no bytes; a 2500-byte stream is read as 1000, 1000 and 500 bytes, giving 2500. A
            // null stream gives an empty body, and the stream is not closed here.
            ByteArrayBuffer fileContentsBytes = new ByteArrayBuffer(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            try{
                if(contentsStream != null){
                    while((len = contentsStream.read(buffer)) > 0){
                        fileContentsBytes.append(buffer, 0, len);
                    }
                }
            }catch(IOException ex){
                // An IOException while reading is wrapped in an MLSException, and no upload is
                // attempted.
                throw new MLSException("Failed reading from the input stream on file update.", ex);
            }

            String path = FilenameUtils.normalize(fileInfoDO.getLocation());

            Resource fileResource = new Resource();
            fileResource.setPath(path + fileInfoDO.getName());

            long start = System.nanoTime();
            try{
                fileAccessor.updateFile(new FileUpdateRequest().withResource(fileResource)
                                                                .withContentType(fileInfoDO.getType() != null ? fileInfoDO.getType() : "text/plain")
                                                                .withContent(fileContentsBytes.toByteArray()));
            }finally{
                final String operationName = "GDSfileContentsUpdate";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }

            // Size is the byte count just uploaded. Unlike the other actions, the info is mapped
            // back to worker paths first and the metadata refresh runs on the worker-side copy.
            fileInfoDO.setSize(fileContentsBytes.length());
            final FileInfoDO serverFileInfoDO = translateFileInfo_GDStoClient(userToken, fileInfoDO);
            // invoke add/merge metadata to ensure it is current:
            boolean forceRefresh = true;
            FileInfoDO returnFileInfo = metadataProvider.addMetadata(serverFileInfoDO, forceRefresh);
            return returnFileInfo;
        }
    }

    /**
     * Reads a resource's attributes from GDS and writes them into the worker-side info it was
     * given, which is what it returns; the repository-side info only supplies the path.
     */
    private class FileInfoRead extends FileserviceActionGds.FileAction<FileInfoDO> {
        private FileInfoDO fileInfoDO;
        private FileInfoDO workerFileInfo;

        FileInfoRead(FileInfoDO fileInfoDO, FileInfoDO workerFileInfo, GDSClient gdsClient, UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.workerFileInfo = workerFileInfo;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }
        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            final FileAccess fileAccessor = gdsClient.getFileAccess();
            String path = FilenameUtils.normalize(fileInfoDO.getLocation());

            Resource fileResource = new Resource();
            // Location and name are joined with a separator only where needed, so folders and
            // files are addressed alike: "/proj" and "data" give "/proj/data".
            fileResource.setPath(joinWithServerSeparator(path, fileInfoDO.getName()));

            FileAttributesReadRequest fileAttrReq = new FileAttributesReadRequest().withResource(fileResource);

            long start = System.nanoTime();
            try {
                FileAttributesReadResponse response = fileAccessor.readFileAttributes(fileAttrReq);
                // A FOLDER attribute type sets the directory flag and any other type clears it;
                // size and dates overwrite whatever the caller had set.
                workerFileInfo.setDirectory(response.getFileAttributes().getFileType() == FileAttributes.FileType.FOLDER);
                workerFileInfo.setSize(response.getFileAttributes().getSize());
                workerFileInfo.setModified(response.getFileAttributes().getLastModifiedDate());
                workerFileInfo.setCreated(response.getFileAttributes().getCreatedDate());
            }catch(ServiceNotFoundException ex){
                FileServiceMessageFaultDO fault = new FileServiceMessageFaultDO("FileService.IOError",
                                                                                "Requested resource not found",
                                                                                fileInfoDO);
                throw new MLSException(fault);
            } catch (MathWorksServiceException mwse) {
                if(isGdsClientErrorInSet(mwse, EnumSet.of(GDSErrorCode.RESOURCE_DOES_NOT_EXIST,
                                                          GDSErrorCode.PARENT_RESOURCE_DOES_NOT_EXIST))){
                    // if the resource file does not exist report it as an IO error
                    logger.warning("File info read called for a file that does not exist: " + fileInfoDO);

                    FileServiceMessageFaultDO fault = new FileServiceMessageFaultDO("FileService.IOError",
                                                                                    "Requested resource not found",
                                                                                    fileInfoDO);
                    throw new MLSException(fault);
                }
                throw mwse;
            }finally {
                final String operationName = "GDSfileInfoRead";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }

            return workerFileInfo;
        }
    }

    /**
     * Lists one repository folder and returns its subfolders followed by its files as worker-side
     * infos.
     */
    private class ListFolderContents extends FileserviceActionGds.FileAction<FileInfoDO[]> {
        private FileInfoDO folder;

        ListFolderContents(FileInfoDO folder, GDSClient gdsClient, UserTokenDO userToken) {
            this.folder = folder;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }
        @Override
        public FileInfoDO[] call() throws MathWorksServiceException, MathWorksClientException {
            final FileAccess fileAccessor = gdsClient.getFileAccess();
            List<FileInfoDO> filesList = new ArrayList<FileInfoDO>();

            // Location and name are joined with one separator where needed. For example, "/proj"
            // and "data" give "/proj/data".
            String path = joinWithServerSeparator(FilenameUtils.normalize(folder.getLocation()), folder.getName());
            Resource folderResource = new Resource();
            folderResource.setPath(path);

            FolderListRequest folderListReq = new FolderListRequest().withResource(folderResource);

            long start = System.nanoTime();
            FolderListResponse folderListResponse;
            try {
                folderListResponse = fileAccessor.listFolder(folderListReq);
            } finally {
                final String operationName = "GDSlistFolder";
                logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
            }

            // Each entry gets the listed folder's path as its location before translation, so all
            // entries share one location; folders carry only name and modification date, files
            // also their size. Null lists in the response are skipped.
            List<FolderSummary> folders = folderListResponse.getFolders();
            if(folders != null){
                for(FolderSummary folderSummary : folders){
                    FileInfoDO fileInfo = new FileInfoDO();
                    fileInfo.setDirectory(true);
                    fileInfo.setLocation(path);
                    fileInfo.setName(folderSummary.getName());
                    fileInfo.setModified(folderSummary.getLastModifiedDate());
                    FileInfoDO serverFileInfo = translateFileInfo_GDStoClient(userToken, fileInfo);
                    filesList.add(serverFileInfo);
                }
            }

            List<FileSummary> files = folderListResponse.getFiles();
            if(files != null){
                for(FileSummary fileSummary : files){
                    FileInfoDO fileInfo = new FileInfoDO();
                    fileInfo.setDirectory(false);
                    fileInfo.setLocation(path);
                    fileInfo.setName(fileSummary.getName());
                    fileInfo.setSize(fileSummary.getSize());
                    fileInfo.setModified(fileSummary.getLastModifiedDate());
                    FileInfoDO serverFileInfo = translateFileInfo_GDStoClient(userToken, fileInfo);
                    filesList.add(serverFileInfo);
                }
            }

            return filesList.toArray(new FileInfoDO[filesList.size()]);
        }
    }

    /**
     * Moves each source to the destination in turn, translating sources itself so that a failure
     * affects only that entry.
     */
    private class FileMove extends FileserviceActionGds.FileAction<FileInfoDO[]> {
        private List<FileInfoDO> sourceFileList;
        private FileInfoDO destinationFile;

        FileMove(List<FileInfoDO> sourceFileList, FileInfoDO destinationFile, GDSClient gdsClient, UserTokenDO userToken ) {
            this.sourceFileList = sourceFileList;
            this.destinationFile = destinationFile;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
        }
        @Override
        public FileInfoDO[] call() throws MathWorksServiceException, MathWorksClientException {
            final FileAccess fileAccessor = gdsClient.getFileAccess();
            List<FileInfoDO> resultFileList = new ArrayList<FileInfoDO>();

            // Exactly one entry is added per source, in order: the moved info on success, or the
            // caller's own source object when anything in the try fails, which is how rename
            // detects a failed move.
            for(FileInfoDO fileInfoDO : sourceFileList){
                Resource sourceFileRes;
                Resource targetFileRes;
                long start = 0;
                try{
                    // translate the file location as received from the client
                    // to the corresponding gds paths
                    FileInfoDO gdsfileInfoDO = translateFileInfo_clientToGDS(userToken, fileInfoDO, false);

                    String pathSource = FilenameUtils.normalize(gdsfileInfoDO.getLocation());
                    // The source path is the normalized location and name concatenated with no
                    // separator added.
                    sourceFileRes = new Resource().withPath(pathSource + gdsfileInfoDO.getName());

                    String pathDestination;
                    FileInfoDO fileInfo = new FileInfoDO();
                    fileInfo.setDirectory(false);

                    if(destinationFile.isDirectory()){
                        // For a folder destination the target joins destination location,
                        // destination name and source name with separators where needed: "/proj",
                        // "out" and "a.m" give "/proj/out/a.m", and the result info gets location
                        // "/proj/out" and name "a.m".
                        pathDestination = joinWithServerSeparator(joinWithServerSeparator(FilenameUtils.normalize(destinationFile.getLocation()), destinationFile.getName()), gdsfileInfoDO.getName());

                        fileInfo.setLocation(joinWithServerSeparator(destinationFile.getLocation(), destinationFile.getName()));
                        fileInfo.setName(gdsfileInfoDO.getName());
                    }else{
                        // For a file destination the target is its location and name concatenated
                        // and normalized, and the result takes that location and name, which is
                        // the rename case.
                        pathDestination = FilenameUtils.normalize(destinationFile.getLocation() + destinationFile.getName());

                        fileInfo.setLocation(destinationFile.getLocation());
                        fileInfo.setName(destinationFile.getName());
                    }

                    targetFileRes = new Resource().withPath(pathDestination);
                    MoveRequest fileMoveReq = new MoveRequest().withSource(sourceFileRes).withTarget(targetFileRes);

                    try{
                        start = System.nanoTime();
                        fileAccessor.move(fileMoveReq);
                    }finally {
                        final String operationName = "GDSmoveFile";
                        logger.info("SLA_" + operationName + ":" + TimeUnit.MILLISECONDS.convert((System.nanoTime() - start), TimeUnit.NANOSECONDS));
                    }

                    // invoke add/merge metadata to ensure it is current:
                    boolean forceRefresh = true;
                    // The value returned by the refresh is not kept; the result is translated from
                    // fileInfo as built above.
                    metadataProvider.addMetadata(fileInfo, forceRefresh);
                    FileInfoDO serverFileInfoDO = translateFileInfo_GDStoClient(userToken, fileInfo);
                    resultFileList.add(serverFileInfoDO);

                    // For folder destinations with a PathManager set, the path update runs in the
                    // background from the source's worker location to the destination's location
                    // mapped back to worker form; errors there do not change the returned array.
                    if (destinationFile.isDirectory() && pathManager != null) {
                        // asynchronously move the folder on the path:
                        asyncExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String originalFolder = fileInfoDO.getLocation();
                                String newFolder = translateFileInfo_GDStoClient(userToken, destinationFile).getLocation();
                                logger.info("Moving folder on the path: " + originalFolder + " to " + newFolder);
                                pathManager.moveFolderOnPath(originalFolder, newFolder);
                            }
                        });
                     }

                }catch(Exception ex){
                    // Any exception, including a failed translation, is logged and absorbed here,
                    // so the loop goes on with the next source.
                    logger.severe("Exception thrown in moving file: " + fileInfoDO + " to destination: " + destinationFile.getLocation() + "/" + destinationFile.getName());
                    resultFileList.add(fileInfoDO);
                }
            }

            return resultFileList.toArray(new FileInfoDO[resultFileList.size()]);
        }
    }
}
