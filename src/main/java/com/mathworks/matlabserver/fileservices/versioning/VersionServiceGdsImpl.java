/*
 * Lists, reads and restores file versions held in a GDS store. The constructor builds one
 * GDSClientImpl with timeouts, endpoint, client name and locale, and every later request goes
 * through it. Each public method other than listDeleted checks its arguments, wraps the work in an
 * inner FileserviceActionGds.FileAction subclass and hands that to the shared executor, which runs
 * the action's call(). Each call() maps the FileInfoDO to a server path through filenameConverter,
 * sends one timed request and logs its duration as an "SLA_" line. Version numbers travel as
 * strings in FileVersionAttributesDO but are parsed to Integer labels for GDS requests.
 */
package com.mathworks.matlabserver.fileservices.versioning;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FileserviceActionGds;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileVersionAttributesDO;
import com.mathworks.matlabserver.internalservices.file.VersionService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.gds.FileAccess;
import com.mathworks.webservices.gds.GDSClientImpl;
import com.mathworks.webservices.gds.Versioning;
import com.mathworks.webservices.gds.impl.VersioningImpl;
import com.mathworks.webservices.gds.model.Resource;
import com.mathworks.webservices.gds.model.fileaccess.FileReadRequest;
import com.mathworks.webservices.gds.model.fileaccess.FileReadResponse;
import com.mathworks.webservices.gds.model.versioning.VersionListRequest;
import com.mathworks.webservices.gds.model.versioning.VersionListResponse;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreRequest;
import com.mathworks.webservices.gds.model.versioning.VersionRestoreResponse;
import com.mathworks.webservices.gds.model.versioning.VersionSummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Versions from a GDS data store.
 */
public class VersionServiceGdsImpl implements VersionService {

    private static final Logger logger = Logger.getLogger(VersionServiceGdsImpl.class.getName());

    private FilenameConverter filenameConverter;
    private GDSClientImpl gdsClient;

    /**
     * Package-private file-access handle taken from gdsClient in the constructor; VersionRead uses
     * it for the content download instead of the Versioning API.
     */
    FileAccess fileAccessor;
    
    /**
     * Singleton executor shared by all three public operations; it runs the FileAction objects
     * built here.
     */
    private FileserviceActionGds fileActionExecutor;

    private static final String CLIENT_LOCALE = "en-US";
    private static final String CLIENT_NAME = "MOTW";

    /**
     * Connection and socket limits passed to ClientConfiguration in the constructor; the
     * connection limit is twice the socket limit.
     */
    private static final int CONNECTION_TIMEOUT = 60_000;
    private static final int SOCKET_TIMEOUT = 30_000;
    

    /**
     * Constructor for GDS implementation of VersionService.
     *
     * @param filenameConverter Instance of FilenameConverter (not null)
     * @param gdsEndpoint       endpoint of GDS server.
     */
    public VersionServiceGdsImpl(final FilenameConverter filenameConverter, final String gdsEndpoint) {
        // Logs only the converter's class, not its state, next to the raw endpoint string.
        logger.info("Creating VersionServiceGdsImpl instance with filenameConverter=" + filenameConverter.getClass() + " and gdsEndpoint=" + gdsEndpoint);
        this.filenameConverter = filenameConverter;
        final ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(CONNECTION_TIMEOUT);
        clientConfig.setSocketTimeout(SOCKET_TIMEOUT);
        // This one client is shared by every action created later; each action also builds its own
        // VersioningImpl on top of it.
        gdsClient = new GDSClientImpl(clientConfig);

        gdsClient.setEndpoint(gdsEndpoint);
        gdsClient.setClientString(CLIENT_NAME);
        gdsClient.setLocale(CLIENT_LOCALE);
        // Fetched once here, so all VersionRead actions reuse the same FileAccess from gdsClient.
        fileAccessor = gdsClient.getFileAccess();
        
        fileActionExecutor = FileserviceActionGds.getInstance();
    }

    /**
     * Returns the version history for the requested file.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return Array of history for file sorted with most recent saved (not null).
     * @throws MLSException If GDS throws a MathWorksServiceException or a MathWorksClientException
     */
    @Override
    public FileInfoDO[] getVersionHistory(final UserTokenDO userToken, final FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering getVersionHistory for userToken=" + userToken + " and fileInfo=" + fileInfo);
        // Preconditions.checkArgument throws IllegalArgumentException, so a null argument fails
        // before any action is built or GDS is contacted.
        Preconditions.checkArgument(userToken != null, "getVersionHistory() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "getVersionHistory() was called with a null fileInfo");

        // The action keeps the token and fileInfo; the executor calls its call(), which does the
        // conversion to a server path and the remote listing.
        final ListVersions fileVersionsListAction = new ListVersions(fileInfo, gdsClient, userToken);
        final FileInfoDO[] versionsArray = fileActionExecutor.execute(fileVersionsListAction);

        logger.info("Returning from getVersionHistory: " + versionsArray);
        return versionsArray;
    }

    /**
     * Always throws an MLSException, since listing deleted files is not supported by GDS yet.
     */
    public FileInfoDO[] listDeleted(UserTokenDO userToken, FileInfoDO folder) throws MLSException {
        // Rejects the request before any GDS call, whatever the arguments.
        throw new MLSException("VersionService.Error", "Listing deleted files isn't supported yet.");
    }

    /**
     * Returns the file after a restore version operation.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return Newly saved FileInfoDO (not null).
     * @throws MLSException If input validation fails while attempting to get the input fileInfo/path, or if GDS
     *                      throws a MathWorksServiceException or a MathWorksClientException
    */
    @Override
    public FileInfoDO restoreVersion(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering restoreVersion for userToken=" + userToken + " and fileInfo=" + fileInfo);

        Preconditions.checkArgument(userToken != null, "restoreVersion() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "restoreVersion() was called with a null fileInfo");
        // These checks run in order so that getVersion() and getVersionNumber() are known non-null
        // before isEmpty() is called on the string.
        Preconditions.checkArgument(fileInfo.getVersion() != null, "restoreVersion() was called with a fileInfo that has a null VersionAttributesDO");
        Preconditions.checkArgument(fileInfo.getVersion().getVersionNumber() != null, "restoreVersion() was called with a fileInfo that has a null version string");
        Preconditions.checkArgument(!fileInfo.getVersion().getVersionNumber().isEmpty(), "restoreVersion() was called with a fileInfo that has an empty version string");

        // Make sure a version was specified
        if (fileInfo.getVersion() == null) {
            throw new MLSException("VersionService.Error", "No version information specified.");
        }

        // The version string must parse as an integer, because VersionRestore.call() turns it into
        // an Integer label.
        VersionRestore fileVersionRestoreAction = new VersionRestore(fileInfo, gdsClient, userToken);
        FileInfoDO newFileInfo = fileActionExecutor.execute(fileVersionRestoreAction);

        logger.info("Returning from restoreVersion: " + newFileInfo);

        return newFileInfo;

    }

    /**
     * Returns the version requested.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return The version requested (not null).
     * @throws MLSException If input validation fails while attempting to get the input fileInfo/path, or if GDS
     *                      throws a MathWorksServiceException or a MathWorksClientException
     */
    @Override
    public FileDO readVersion(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        logger.info("Entering readVersion for userToken=" + userToken + " and fileInfo=" + fileInfo);

        // Same argument rules as restoreVersion: token, fileInfo, version attributes and a
        // non-empty version string are all required.
        Preconditions.checkArgument(userToken != null, "readVersion() was called with a null token");
        Preconditions.checkArgument(fileInfo != null, "readVersion() was called with a null fileInfo");
        Preconditions.checkArgument(fileInfo.getVersion() != null, "readVersion() was called with a fileInfo that has a null VersionAttributesDO");
        Preconditions.checkArgument(fileInfo.getVersion().getVersionNumber() != null, "readVersion() was called with a fileInfo that has a null version string");
        Preconditions.checkArgument(!fileInfo.getVersion().getVersionNumber().isEmpty(), "readVersion() was called with a fileInfo that has an empty version string");

        // Make sure a version was specified
        if (fileInfo.getVersion() == null) {
            throw new MLSException("VersionService.Error", "No version information specified.");
        }

        VersionRead fileVersionReadAction = new VersionRead(fileInfo, gdsClient, userToken);
        // The executor returns whatever VersionRead.call() builds; the log line below reads
        // getFileInfo() and getContent() from it.
        FileDO newFileDO = fileActionExecutor.execute(fileVersionReadAction);

        logger.info("Returning from readVersion; version: " + newFileDO.getFileInfo().getVersion() + "; contents: " + newFileDO.getContent());

        return newFileDO;
    }

    /**
     * Class to perform a GET Versions operation
     */
    private class ListVersions extends FileserviceActionGds.FileAction<FileInfoDO[]> {

        /**
         * Target file as given by the caller; its name and location are copied onto every returned
         * version entry.
         */
        private FileInfoDO fileInfoDO;
        private Versioning gdsVersioningHandler;

        /**
         * gdsClient and userToken are fields inherited from FileAction, not the outer class's
         * field, so they must be set here before call() runs.
         */
        ListVersions(FileInfoDO fileInfoDO, final GDSClientImpl gdsClient, final UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
            gdsVersioningHandler = new VersioningImpl(gdsClient);
        }

        @Override
        public FileInfoDO[] call() throws MathWorksServiceException, MathWorksClientException {

            // filenameConverter is the outer instance's field, so this inner class can only be
            // created from a VersionServiceGdsImpl.
            String path = filenameConverter.getServerFilename(userToken, fileInfoDO);
            Resource fileResource = new Resource().withPath(path);
            VersionListRequest listRequest = new VersionListRequest().withResource(fileResource);

            final VersionListResponse listResponse;
            String operationName = "GDSlistVersions";

            // nanoTime measures elapsed time independent of wall-clock changes; the finally block
            // logs the duration even when listVersions throws, after which the exception
            // propagates and nothing below runs.
            final long start = System.nanoTime();
            try {
                listResponse = gdsVersioningHandler.listVersions(listRequest);
            } finally {
                final long durationNanos = System.nanoTime() - start;
                // TimeUnit.convert truncates toward zero, so 1,999,999 ns is logged as 1 ms.
                final long durationMs = TimeUnit.MILLISECONDS.convert(durationNanos, TimeUnit.NANOSECONDS);
                logger.info("SLA_" + operationName + ":" + durationMs);
            }

            // Lists.reverse gives a reversed view of the GDS list, so a response of labels [1, 2,
            // 3] is walked as 3, 2, 1 and returned in that order.
            List<VersionSummary> versions = Lists.reverse(listResponse.getVersions());

            List<FileInfoDO> versionList = new ArrayList<FileInfoDO>();
            for (VersionSummary versionInfo : versions) {
                FileInfoDO versionDO = new FileInfoDO();
                versionDO.setName(fileInfoDO.getName());
                versionDO.setLocation(fileInfoDO.getLocation());

                FileVersionAttributesDO version = new FileVersionAttributesDO();

                // The label is an Integer object, so a label of 3 becomes the string "3";
                // readVersion and restoreVersion parse it back with Integer.valueOf.
                version.setVersionNumber(versionInfo.getVersionLabel().toString()); // Int to string

                // The GDS creation date serves both as the version date and as the entry's
                // modified date.
                final Date modifiedDate = versionInfo.getCreatedDate();
                version.setVersionDate(modifiedDate);
                versionDO.setModified(modifiedDate);

                versionDO.setVersion(version);
                versionList.add(versionDO);
            }

            // An empty version list from GDS yields an empty array, not null.
            return versionList.toArray(new FileInfoDO[versionList.size()]);
        }
    }

    /**
     * Class to perform a restore version operation
     */
    private class VersionRestore extends FileserviceActionGds.FileAction<FileInfoDO> {

        /**
         * Source of the path and of the version label to restore; the returned FileInfoDO copies
         * its name and location.
         */
        private FileInfoDO fileInfoDO;
        private Versioning gdsVersioningHandler;

        VersionRestore(FileInfoDO fileInfoDO, final GDSClientImpl gdsClient, final UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
            gdsVersioningHandler = new VersioningImpl(gdsClient);
        }

        @Override
        public FileInfoDO call() throws MathWorksServiceException, MathWorksClientException {

            String path = filenameConverter.getServerFilename(userToken, fileInfoDO);
            Resource fileResource = new Resource().withPath(path);
            // Integer.valueOf throws NumberFormatException on a non-numeric version string such as
            // "abc"; withCreateNewVersion(true) asks GDS to save the restored content as a new
            // version, whose label comes back in the response.
            VersionRestoreRequest restoreRequest = new VersionRestoreRequest().withResource(fileResource).withVersionLabel(Integer.valueOf(fileInfoDO.getVersion().getVersionNumber())).withCreateNewVersion(true);

            final VersionRestoreResponse restoreResponse;
            String operationName = "GDSrestoreVersion";

            // Timed the same way as the listing, under its own "GDSrestoreVersion" SLA name.
            final long start = System.nanoTime();
            try {
                restoreResponse = gdsVersioningHandler.restoreVersion(restoreRequest);
            } finally {
                final long durationNanos = System.nanoTime() - start;
                final long durationMs = TimeUnit.MILLISECONDS.convert(durationNanos, TimeUnit.NANOSECONDS);
                logger.info("SLA_" + operationName + ":" + durationMs);
            }

            // The result carries only name, location and the label returned by GDS; no modified
            // date or content is set here.
            FileInfoDO newFileInfo = new FileInfoDO();
            newFileInfo.setName(fileInfoDO.getName());
            newFileInfo.setLocation(fileInfoDO.getLocation());

            FileVersionAttributesDO version = new FileVersionAttributesDO();

            // This is the label from the restore response, not the label that was requested.
            version.setVersionNumber(restoreResponse.getVersionLabel().toString()); // Int to string
            newFileInfo.setVersion(version);

            return newFileInfo;
        }
    }

    /**
     * Class to perform a GET File command
     */
    private class VersionRead extends FileserviceActionGds.FileAction<FileDO> {

        /**
         * Holds the requested version label; the same object is attached to the returned FileDO.
         */
        private FileInfoDO fileInfoDO;
        private Versioning gdsVersioningHandler;

        VersionRead(final FileInfoDO fileInfoDO, final GDSClientImpl gdsClient, final UserTokenDO userToken) {
            this.fileInfoDO = fileInfoDO;
            this.gdsClient = gdsClient;
            this.userToken = userToken;
            // Built like the other actions, though call() below reads content through the outer
            // fileAccessor rather than this handler.
            gdsVersioningHandler = new VersioningImpl(gdsClient);
        }

        @Override
        public FileDO call() throws MathWorksServiceException, MathWorksClientException {

            String path = filenameConverter.getServerFilename(userToken, fileInfoDO);
            Resource fileResource = new Resource().withPath(path);

            final FileReadResponse fileReadResponse;
            String operationName = "GDSreadVersion";

            final long start = System.nanoTime();
            try {
                // The version label is parsed from the string exactly as in VersionRestore, so the
                // same NumberFormatException applies to non-numeric input.
                fileReadResponse = fileAccessor.readFile( new FileReadRequest().withResource(fileResource).withVersionLabel(Integer.valueOf(fileInfoDO.getVersion().getVersionNumber())));
            } finally {
                final long durationNanos = System.nanoTime() - start;
                final long durationMs = TimeUnit.MILLISECONDS.convert(durationNanos, TimeUnit.NANOSECONDS);
                logger.info("SLA_" + operationName + ":" + durationMs);
            }

            // The raw response body is used as the file content without any conversion.
            byte[] fileContentsBytes = fileReadResponse.getResponseBody();

            FileDO fileDO = new FileDO();
            // Attaching the caller's fileInfoDO keeps the requested version number on the result
            // without building a new FileInfoDO.
            fileDO.setFileInfo(fileInfoDO);
            fileDO.setData(fileContentsBytes);
        
            // Note: the version is set within fileInfoDO
            
            logger.info("Returning from readVersion; version contents: " + fileContentsBytes);
            return fileDO;
        }
    }
}
