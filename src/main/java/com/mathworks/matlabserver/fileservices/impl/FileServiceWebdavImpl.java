/*
 * Implements the file service over WebDAV. Each public operation maps the caller's FileInfoDO to a
 * server URL through the FilenameConverter, gets a per-user HttpClient from the WebdavClient, and
 * sends PUT, MOVE, DELETE or property-query requests. Property responses are turned back into
 * FileInfoDO objects by convertToFileInfo and updateFileInfo, which read dates, the directory
 * flag, the size and a sharing flag, then attach metadata through the MetadataProviderManager.
 * When versioning is on, writes are wrapped in checkout and checkin calls. When a PathManager is
 * supplied, creating and moving folders also update it on a background thread pool, and the caller
 * does not wait for that update.
 */
package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.fileservices.policy.MetadataProviderManager;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileServiceMessageFaultDO;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.util.HttpDateFormat;
import org.apache.jackrabbit.webdav.xml.Namespace;
import org.w3c.dom.Node;

public class FileServiceWebdavImpl implements FileService {

    /**
     * Shared by all instances, and every constructor sets its level to INFO, so the FINEST
     * messages below are dropped unless the level is lowered afterwards.
     */
    private static final Logger logger = Logger.getLogger(FileServiceWebdavImpl.class.getName());

    /**
     * Maps between caller file descriptions, server URLs and worker paths, and supplies the
     * separator used when splitting URLs.
     */
    private final FilenameConverter filenameConverter;
    private final WebdavClient webdavClient;

    /**
     * Parses the creationdate property, which has a year-month-day date, a literal T, the time and
     * a literal Z. DateFormat keeps mutable parse state, so each thread gets its own instance
     * instead of sharing one.
     */
    private static final ThreadLocal<DateFormat> creationDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new HttpDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
    };

    /**
     * Parses the getlastmodified property, which uses the HTTP-style layout of day name, day,
     * month name, year, time and zone; it is held per thread for the same reason as the creation
     * format.
     */
    private static final ThreadLocal<DateFormat> modificationDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new HttpDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        }
    };
    /**
     * Off by default; when true, shouldVersion lets writes be wrapped in checkout/checkin and lets
     * new files be put under version control.
     */
    private boolean versioningEnabled = false;

    /**
     * Any server URL that contains this text anywhere is treated as session content and is skipped
     * by versioning unless versionSessions is set.
     */
    private static final String SESSION_FOLDER = ".session";

    private boolean versionSessions = false;

    /**
     * Runs the path updates started by putFolder and moveFile; a cached pool creates threads as
     * needed and reuses idle ones, and the tasks may run after the calling method has returned.
     */
    private ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    /**
     * Stays null unless the three-argument constructor is used, and while it is null no path
     * updates are queued.
     */
    private PathManager pathManager = null;
    
    /**
     * Returned FileInfoDO objects pass through this to get metadata attached with a forced
     * refresh.
     */
    private final MetadataProviderManager metadataProvider;

    /**
     * Builds its own WebDAV client rooted at the converter's server mount point.
     */
    public FileServiceWebdavImpl(FilenameConverter filenameConverter) {
        this.filenameConverter = filenameConverter;
        webdavClient = new WebdavClientImpl(filenameConverter.getServerMountPoint());
        this.metadataProvider = new MetadataProviderManager();
        logger.setLevel(Level.INFO);
    }

    /**
     * Takes a ready-made client, so a different WebdavClient implementation can be supplied; no
     * PathManager is set, so folder changes are not mirrored to the path.
     */
    public FileServiceWebdavImpl(FilenameConverter filenameConverter, WebdavClient webdavClient) {
        this.filenameConverter = filenameConverter;
        this.webdavClient = webdavClient;
        this.metadataProvider = new MetadataProviderManager();
        logger.setLevel(Level.INFO);
    }

    /**
     * Same as the two-argument form, plus the PathManager that putFolder and moveFile notify.
     */
    public FileServiceWebdavImpl(FilenameConverter filenameConverter, WebdavClientImpl webdavClient, PathManager pathManager) {
        this(filenameConverter,webdavClient);
        this.pathManager = pathManager;
    }

    /**
     * The whole file is fetched into a byte array before a stream is handed back, so the returned
     * stream holds no connection and closing it releases nothing remote.
     */
    @Override
    public InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);
        byte[] data = webdavClient.getFile(client, fileUrl);
        return new ByteArrayInputStream(data);
    }

    /**
     * Writes new bytes to an existing file. When versioning applies to this URL, it checks the
     * file out, PUTs the stream after reading it fully into memory, then checks the file back in,
     * so each update makes one new version. An IOException in this block is logged and rethrown as
     * a FileService.IOError fault. The returned object is the caller's own FileInfoDO with
     * refreshed metadata, not one read back from the server.
     */
    @Override
    public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo, InputStream contents) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);

        try {
            if (shouldVersion(fileUrl)) {
                webdavClient.checkout(client, fileUrl);
            }

            byte[] data = IOUtils.toByteArray(contents);
            webdavClient.putFile(client, fileUrl, data);

            if (shouldVersion(fileUrl)) {
                webdavClient.checkin(client, fileUrl);
            }
        } catch (IOException e) {
            String message = "Unable to update the file contents: " + e.getMessage();
            logger.severe(message);
            throw createMLSException(e, message, fileInfo);
        }
        boolean forceRefresh = true;
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        return fileInfo;
    }

    /**
     * Looks the file up on the server with a depth-0 property query; a null result is reported as
     * a fault. The type is copied from the caller's object because convertToFileInfo never sets
     * it.
     */
    @Override
    /**
     * Read the fileInfo to get the final state of the file.
     * @param fileInfo FileInfoDO to read.
     * @return The resultant FileInfoDO for the file.
     */
    public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);

        FileInfoDO newFileInfo = getFileInfo(client, fileUrl, userToken);
        if (newFileInfo == null) {
            throw createMLSException("Could not read file info: " + fileInfo, fileInfo);
        }
        newFileInfo.setType(fileInfo.getType());
        return newFileInfo;
    }

    /**
     * Makes no server call; it only refreshes the metadata on the object the caller passed in.
     */
    @Override
    /**
     * Update the FileInfo to get the final state of the file
     * @param fileInfo FileInfoDO to update.
     * @return The resultant FileInfoDO for the file.
     */
    public FileInfoDO updateInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        boolean forceRefresh = true;
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        return fileInfo;
    }

    /**
     * Any failure while querying is wrapped in a fault. A false result means the query did not
     * come back with exactly one response carrying status-200 properties.
     */
    @Override
    public boolean exists(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);
        try {
            boolean fileExists = fileExists(client, fileUrl);
            return fileExists;
        } catch (Exception e) {
            String message = "Error trying to determine if a file exists or not.";
            logger.warning(message);
            throw createMLSException(e, message, fileInfo);
        }
    }

    /**
     * Refuses to overwrite: the existence check runs first, then missing ancestor folders are
     * created outermost first. A folder is created with putFolder, which may also queue a path
     * update. A file is written with its data, or with zero bytes when the data is null. With
     * versioning on, the new file is placed under version control and checked in to record its
     * first version. The result is read back from the server and is null if that lookup finds
     * nothing.
     */
    @Override
    /**
     * Create the file or folder as specified by the FileInfoDO. Return a FileInfoDO
     * of the created file/folder.
     * 
     * @throws If the file/folder already exists.
     */
    public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, file.getFileInfo());
        HttpClient client = webdavClient.getHttpClient(userToken);

        if (fileExists(client, fileUrl)) {
            throw createMLSException("Can't create a file that already exists.", file.getFileInfo());
        }

        createParentFolder(userToken, client, fileUrl);

        if (file.getFileInfo().isDirectory()) {
            putFolder(userToken, client, fileUrl);
        } else {
            byte[] bytes = file.getData();
            if (bytes == null) {
                // An empty body still creates the resource, so an empty file exists afterwards.
                bytes = new byte[0];
            }
            webdavClient.putFile(client, fileUrl, bytes);
            if (shouldVersion(fileUrl)) {
                webdavClient.versionControl(client, fileUrl);
                webdavClient.checkin(client, fileUrl);
            }
        }

        return getFileInfo(client, fileUrl, userToken);
    }

    /**
     * Makes two server round trips, one for the bytes and one for fresh info. Any exception from
     * either, including an MLSException, is logged and wrapped in a new fault. The stream is
     * closed in finally even when the read fails.
     */
    @Override
    public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        InputStream stream = null;
        FileDO file = null;
        try {
            stream = readContent(userToken, fileInfo);
            file = new FileDO();
            file.setData(IOUtils.toByteArray(stream));

            FileInfoDO updatedFileInfo = readInfo(userToken, fileInfo);
            file.setFileInfo(updatedFileInfo);
        } catch (Exception e) {
            String message = "Error reading the bytes from the stream";
            logger.log(Level.SEVERE, message, e);
            throw createMLSException(e, message, fileInfo);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return file;
    }

    /**
     * Opening keeps no separate state here; it is a plain read.
     */
    @Override
    public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        return read(userToken, fileInfo);
    }

    /**
     * Unlike updateContent, this checks the server first and refuses missing files and
     * directories, and it returns info read back after the write rather than the caller's object.
     * Versioning follows the same order of checkout, PUT, then checkin.
     */
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, file.getFileInfo());
        HttpClient client = webdavClient.getHttpClient(userToken);

        FileInfoDO fileInfo = getFileInfo(client, fileUrl, userToken);
        if (fileInfo == null) {
            throw createMLSException("Can't update a file that doesn't exist.", fileInfo);
        }
        if (fileInfo.isDirectory()) {
            throw createMLSException("Can't update a directory.", fileInfo);
        }

        if (shouldVersion(fileUrl)) {
            webdavClient.checkout(client, fileUrl);
        }

        byte[] bytes = file.getData();
        webdavClient.putFile(client, fileUrl, bytes);

        if (shouldVersion(fileUrl)) {
            webdavClient.checkin(client, fileUrl);
        }

        return getFileInfo(client, fileUrl, userToken);
    }

    /**
     * Closing keeps no server state; it only refreshes metadata.
     */
    @Override
    public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        boolean forceRefresh = true;
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        return fileInfo;
    }

    /**
     * The object is marked deleted and given fresh metadata only after the server delete call
     * returns.
     */
    @Override
    /**
     * Delete the file specified by the FileInfoDO.
     * 
     * @param fileInfo the FileInfoDO for the file to be deleted.
     * @return Return the updated fileInfoDO (which shows deleted as 
     * "true").
     */
    public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);

        webdavClient.deleteFile(client, fileUrl);
        fileInfo.setDeleted(true);
        boolean forceRefresh = true;
        fileInfo = metadataProvider.addMetadata(fileInfo, forceRefresh);
        return fileInfo;
    }

    /**
     * Tries every non-null entry even after a failure and keeps only the last exception. If any
     * entry failed, that exception is thrown after the loop, so earlier deletes stay done and no
     * array is returned. Null entries are skipped.
     */
    @Override
    public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfoArray) throws MLSException {
        MLSException error = null;
        for (FileInfoDO fileInfoDO : fileInfoArray) {
            if (fileInfoDO != null) {
                try {
                    delete(userToken, fileInfoDO);
                } catch (MLSException e) {
                    error = e;
                }
            }
        }

        if (error != null) {
            logger.log(Level.WARNING, "File delete failed for one of the files.");
            throw error;
        }
        
        boolean forceRefresh = true;
        fileInfoArray = metadataProvider.addMetadata(fileInfoArray, forceRefresh);
        return fileInfoArray;
    }

    /**
     * Move the specified file to a folder specified as the second argument.  If the
     * destinationFolder doesn't exist, create it.
     */
    public FileInfoDO move(UserTokenDO userToken, FileInfoDO sourceFileInfo, FileInfoDO destinationFileInfo) throws MLSException {
        // The destination is looked up first: an existing non-folder is rejected, and a missing
        // one is created along with its ancestors before the move.
        String sourceFileUrl = filenameConverter.getServerFilename(userToken, sourceFileInfo);
        String destinationFileUrl = filenameConverter.getServerFilename(userToken, destinationFileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);
        final FileInfoDO realDestinationFolderInfo = getFileInfo(client, destinationFileUrl, userToken);

        if (realDestinationFolderInfo != null && !realDestinationFolderInfo.isDirectory()) {
            logger.log(Level.WARNING, "Destination is not a folder");
            // This fault carries only a code and a message, with no FileInfoDO, unlike the faults
            // built by createMLSException.
            throw new MLSException("FileService.IOError", "Destination is not a folder");
        }
        if (realDestinationFolderInfo == null) {
            createParentFolder(userToken, client, destinationFileUrl);
            putFolder(userToken, client, destinationFileUrl);
        }

        // The substring keeps the leading separator. For example, with separator "/" a source
        // ending in "/src/a.m" yields "/a.m", and the target becomes the destination URL followed
        // by "/a.m", so no extra separator is added between them.
        int lastSeparator = sourceFileUrl.lastIndexOf(filenameConverter.getServerFileSeparator());
        String sourceFileName = sourceFileUrl.substring(lastSeparator);
        moveFile(userToken, client, sourceFileUrl, destinationFileUrl + sourceFileName);

        // Read back from the new location and null if the server does not report it.
        return getFileInfo(client, destinationFileUrl + sourceFileName, userToken);
    }

    /**
     * Same collect-then-throw pattern as the array delete: moves that succeeded before a later
     * failure are not undone, and the exception from the last failing entry is thrown instead of a
     * partial result.
     */
    @Override
    public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoArray, FileInfoDO destinationFileInfo) throws MLSException {
        List<FileInfoDO> newFileInfoList = new ArrayList<FileInfoDO>();
        MLSException error = null;
        for (FileInfoDO sourceFileInfoDO : sourceFileInfoArray) {
            if (sourceFileInfoDO != null) {
                try {
                    sourceFileInfoDO = move(userToken, sourceFileInfoDO, destinationFileInfo);
                    newFileInfoList.add(sourceFileInfoDO);
                } catch (MLSException e) {
                    error = e;
                }
            }
        }
        if (error != null) {
            logger.log(Level.WARNING, "File move failed for one of the files.");
            throw error;
        }
        FileInfoDO[] fileInfoArray = new FileInfoDO[newFileInfoList.size()];
        fileInfoArray = newFileInfoList.toArray(fileInfoArray);
        boolean forceRefresh = true;
        fileInfoArray = metadataProvider.addMetadata(fileInfoArray, forceRefresh);
        return fileInfoArray;
    }

    /**
     * The MOVE is sent first and the new location is then read back. The directory flag is fetched
     * again with a separate resourcetype query and replaces the value getFileInfo set.
     */
    @Override
    /**
     * Rename the specified file. 
     */
    public FileInfoDO rename(UserTokenDO userToken, FileInfoDO originalFileInfo, FileInfoDO newFileInfo) throws MLSException {
        String originalFileUrl = filenameConverter.getServerFilename(userToken, originalFileInfo);
        String newFileUrl = filenameConverter.getServerFilename(userToken, newFileInfo);
        HttpClient client = webdavClient.getHttpClient(userToken);

        moveFile(userToken, client, originalFileUrl, newFileUrl);

        newFileInfo = getFileInfo(client, newFileUrl, userToken);
        newFileInfo.setDirectory(retreiveIsDirectory(client, newFileUrl));

        return newFileInfo;
    }

    /**
     * The query uses depth 1, so the server answers with the folder itself plus its direct
     * children. Each href loses one trailing slash, is decoded, and is compared with the decoded
     * request URL so the folder's own entry is skipped; every other response becomes a FileInfoDO.
     * A null answer is a fault, while a folder with no children gives an empty array.
     */
    @Override
    public FileInfoDO[] list(UserTokenDO userToken, FileInfoDO directory) throws MLSException {
        String fileUrl = filenameConverter.getServerFilename(userToken, directory);
        HttpClient client = webdavClient.getHttpClient(userToken);
        MultiStatusResponse[] responses = webdavClient.getAllProperties(client, fileUrl, 1);

        if (responses == null) {
            throw createMLSException("Unable to get all properties for " + fileUrl, directory);
        }

        // Decoded once here so it compares against hrefs decoded the same way below.
        fileUrl = FileUtils.ufsUriDecode(fileUrl);

        List<FileInfoDO> fileInfoList = new ArrayList<FileInfoDO>();
        for (MultiStatusResponse response : responses) {
            String filename = response.getHref();
            // Only one trailing slash is removed, so a folder's href can match the folder URL that
            // has no slash.
            filename = filename.endsWith("/") ? filename.substring(0, filename.length() - 1) : filename; // chop off the last /

            filename = FileUtils.ufsUriDecode(filename);

            if (!filename.equals(fileUrl)) {
                logger.finest("adding file: " + filename + " [" + fileUrl + "]");
                fileInfoList.add(convertToFileInfo(userToken, response));
            }
        }

        FileInfoDO[] fileInfoArray = new FileInfoDO[fileInfoList.size()];
        fileInfoArray = fileInfoList.toArray(fileInfoArray);
        return fileInfoArray;
    }

    /**
     * Depth 0 asks only about the resource itself. It returns null when the server returns nothing
     * or anything other than exactly one response, and callers treat that as a missing file.
     */
    private FileInfoDO getFileInfo(HttpClient client, String fileUrl, UserTokenDO userToken) {
        MultiStatusResponse[] responses = webdavClient.getAllProperties(client, fileUrl, 0);
        FileInfoDO fileInfo = null;
        if (responses != null && responses.length == 1) {
            fileInfo = convertToFileInfo(userToken, responses[0]);
        }
        return fileInfo;
    }

    /**
     * Convert the MultiStatusResponse to FileInfoDO.
     */
    private FileInfoDO convertToFileInfo(UserTokenDO userToken, MultiStatusResponse response) {
        // Name and location are split from the worker-side path, not the server URL, so callers
        // see worker paths. Only properties reported with status 200 are applied.
        String filename = getServerFilename(response);

        filename = filenameConverter.convertFilenameFromServerToWorker(userToken, filename);

        FileInfoDO fileInfo = new FileInfoDO();
        fileInfo.setName(FilenameUtils.getName(filename));
        fileInfo.setLocation(FilenameUtils.getFullPath(filename));
        updateFileInfo(fileInfo, response.getProperties(200));
        return fileInfo;
    }

    /**
     * Each known DAV property is applied only when present, so absent ones leave the field at its
     * default. Dates that fail to parse are logged at SEVERE and skipped rather than failing the
     * whole conversion.
     */
    private void updateFileInfo(FileInfoDO fileInfo, DavPropertySet properties) {
        logProperties(properties);

        DavPropertyName creationDateName = DavPropertyName.create("creationdate", DavPropertyName.NAMESPACE);

        if (properties.contains(creationDateName)) {
            String creation = (String) properties.get(creationDateName).getValue();
            try {
                fileInfo.setCreated(getCreationDateFormat().parse(creation));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to parse creation date: " + creation, e);
            }
        }

        DavPropertyName lastModifiedName = DavPropertyName.create("getlastmodified", DavPropertyName.NAMESPACE);

        if (properties.contains(lastModifiedName)) {
            String lastModified = (String) properties.get(lastModifiedName).getValue();
            try {
                fileInfo.setModified(getModificationDateFormat().parse(lastModified));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to parse modification date: " + lastModified, e);
            }
        }

        DavPropertyName resourceTypeName = DavPropertyName.create("resourcetype", DavPropertyName.NAMESPACE);

        if (properties.contains(resourceTypeName)) {
            Node type = (Node) properties.get(resourceTypeName).getValue();
            if (type != null) {
                // A resource type whose element is named collection marks a folder, and any other
                // element sets false; a null value leaves the flag untouched.
                fileInfo.setDirectory(type.getLocalName().equals("collection"));
            }
        }

        DavPropertyName contentLengthName = DavPropertyName.create("getcontentlength", DavPropertyName.NAMESPACE);

        if (properties.contains(contentLengthName)) {
            // The content length arrives as a string of decimal digits and is read as a long.
            long size = Long.parseLong((String) properties.get(contentLengthName).getValue());
            fileInfo.setSize(size);
        }

        boolean forceRefresh = true;
        // Unlike the other addMetadata calls in this class, this one passes the sharing flag read
        // from the server properties.
        metadataProvider.addMetadata(fileInfo, isShared(properties), forceRefresh);
    }

    /**
     * Reads the isShared property in the "mls" namespace. Only the value true, in any letter case,
     * counts; a missing property or a null set gives false.
     */
    private boolean isShared(DavPropertySet properties) {
        boolean isShared = false;
        if (properties != null) {
            Namespace namespace = Namespace.getNamespace("mls");
            DavPropertyName sharingProperty = DavPropertyName.create("isShared", namespace);
            if (properties.contains(sharingProperty)) {
                String isSharedValue = (String) properties.get(sharingProperty).getValue();
                isShared = "true".equalsIgnoreCase(isSharedValue);
            }
        }
        return isShared;
    }

    /**
     * Logs at FINEST only the properties whose value text contains "description". With the logger
     * at INFO, nothing is printed unless the level is lowered.
     */
    private void logProperties(DavPropertySet properties) {
        if (properties != null) {
            DavPropertyName[] propertyNames = properties.getPropertyNames();
            for (DavPropertyName propertyName : propertyNames) {
                DavProperty property = properties.get(propertyName);
                if (property != null && property.getValue() != null) {
                    String val = property.getValue().toString();
                    if (val.contains("description")) {
                        logger.finest("Property " + propertyName.getName() + ", Value: " + property.getValue());
                    }
                }
            }
        }
    }

    /**
     * Protected so a subclass can supply a different parser; the default returns this thread's
     * cached instance.
     */
    protected DateFormat getCreationDateFormat() {
        return creationDateFormat.get();
    }

    protected DateFormat getModificationDateFormat() {
        return modificationDateFormat.get();
    }

    /**
     * Return the full filename for this response, re-encoded and with a trailing separator removed.
     */
    private String getServerFilename(MultiStatusResponse response) {
        // Decoding and then re-encoding the path gives one consistent encoding however the server
        // encoded the href; if decoding fails, the raw href is kept. Only one trailing separator
        // is removed, so "/a/b/" with separator "/" becomes "/a/b".
        String filename = response.getHref();
        try {
            filename = URIUtil.encodePath(URIUtil.decode(filename));
        } catch (URIException ignored) {
        }
        return filename.endsWith(filenameConverter.getServerFileSeparator()) ? filename.substring(0, filename.length() - 1) : filename;
    }

    /**
     * Asks only for the display name at depth 0. The file counts as existing only when exactly one
     * response comes back with a non-empty status-200 property set.
     */
    private boolean fileExists(HttpClient client, String fileUrl) {
        MultiStatusResponse[] responses = webdavClient.getProperty(client, fileUrl, DavPropertyName.DISPLAYNAME, 0);
        boolean fileExists = false;

        if (responses != null && responses.length == 1) {
            MultiStatusResponse response = responses[0];
            DavPropertySet properties = response.getProperties(200);
            if (properties != null && !properties.isEmpty()) {
                fileExists = true;
            }
        }

        return fileExists;
    }

    /**
     * Walks upward by cutting at the last separator and recursing before it creates anything, so
     * ancestors are made outermost first. For "/m/a/b/f" it checks "/m/a/b"; if that is missing it
     * recurses and checks "/m/a", and so on until an existing folder is found. It then creates
     * "/m/a" before "/m/a/b".
     */
    private void createParentFolder(UserTokenDO userToken, HttpClient client, String fileUrl) {
        int lastSeparator = fileUrl.lastIndexOf(filenameConverter.getServerFileSeparator());
        String parentUrl = fileUrl.substring(0, lastSeparator);
        if (!fileExists(client, parentUrl)) {
            createParentFolder(userToken, client, parentUrl);
            putFolder(userToken, client, parentUrl);
        }
    }

    /**
     * The folder is created at once. The worker path is computed on the calling thread, and only
     * the path registration runs on the executor, so this method returns before the path is
     * updated.
     */
    private void putFolder(final UserTokenDO userToken, final HttpClient client, final String fileUrl) {

        webdavClient.putFolder(client, fileUrl);
        
        if(this.pathManager != null) {
            final String folder = filenameConverter.convertFilenameFromServerToWorker(userToken, fileUrl);
            
            asyncExecutor.execute(new Runnable() { 
                @Override
                public void run() {
                    logger.info("Adding folder to path: " + folder);
                    pathManager.addFolderToPath(folder);
                }
            });
        }
        
    }
    
    /**
     * The MOVE itself is done at once. The follow-up runs later on the executor and reuses the
     * caller's HttpClient to ask whether the new location is a folder. Only folders are moved on
     * the path, using worker paths for the old and new URLs.
     */
    private void moveFile(final UserTokenDO userToken, final HttpClient client, final String originalFileUrl, final String newFileUrl) {
        
        webdavClient.moveFile(client, originalFileUrl, newFileUrl);
        
        if(this.pathManager != null) {
            asyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(retreiveIsDirectory(client, newFileUrl)) {
                        String originalFolder = filenameConverter.convertFilenameFromServerToWorker(userToken, originalFileUrl);
                        String newFolder = filenameConverter.convertFilenameFromServerToWorker(userToken, newFileUrl);
                        logger.info("Moving folder on the path: " + originalFolder + " to " + newFolder);
                        pathManager.moveFolderOnPath(originalFolder, newFolder);
                    }
                }
            });
        }
    }

    /**
     * A depth-0 query for resourcetype alone; true only when exactly one response carries a
     * resourcetype whose element is named collection.
     */
    private boolean retreiveIsDirectory(HttpClient client, String fileUrl) {
        DavPropertyName resourceTypeName = DavPropertyName.create("resourcetype", DavPropertyName.NAMESPACE);
        MultiStatusResponse[] responses = webdavClient.getProperty(client, fileUrl, resourceTypeName, 0);
        boolean isFolder = false;
        if (responses.length == 1) {
            DavPropertySet properties = responses[0].getProperties(200);
            if (properties.contains(resourceTypeName)) {
                Node type = (Node) properties.get(resourceTypeName).getValue();
                if (type != null && type.getLocalName().equals("collection")) {
                    isFolder = true;
                }
            }
        }

        return isFolder;
    }

    /**
     * With versioning on and versionSessions off, a URL containing ".session" anywhere gives false
     * and other URLs give true; with versioning off the result is always false.
     */
    private boolean shouldVersion(String fileUrl) {
        return isVersioningEnabled() && (isVersionSessions() || !fileUrl.contains(SESSION_FOLDER));
    }

    /**
     * The four mount-point getters pass straight through to the converter.
     */
    @Override
    public String getWorkerMountPoint() {
        return filenameConverter.getWorkerMountPoint();
    }

    @Override
    public String getWorkerMountPoint(UserTokenDO userToken) {
        return filenameConverter.getWorkerMountPoint(userToken);
    }

    @Override
    public String getServerMountPoint() {
        return filenameConverter.getServerMountPoint();
    }

    @Override
    public String getServerMountPoint(UserTokenDO userToken) {
        return filenameConverter.getServerMountPoint(userToken);
    }

    /**
     * Both factories use the FileService.IOError code and attach the given FileInfoDO; the second
     * also keeps the cause.
     */
    private MLSException createMLSException(String message, FileInfoDO fileInfo) {
        FileServiceMessageFaultDO fault = new FileServiceMessageFaultDO("FileService.IOError", message, fileInfo);
        return new MLSException(fault);
    }

    private MLSException createMLSException(Exception e, String message, FileInfoDO fileInfo) {
        FileServiceMessageFaultDO fault = new FileServiceMessageFaultDO("FileService.IOError", message, fileInfo);
        return new MLSException(fault, e);
    }

    /**
     * Read by shouldVersion on every write, so a change takes effect on the next call.
     */
    public boolean isVersioningEnabled() {
        return versioningEnabled;
    }

    /**
     * Attempt to version files that are stored in a versioning enabled webdav folder. Set this flag to true to attempt
     * to version files, or false to disable auto versioning.
     */
    public void setVersioningEnabled(boolean versioningEnabled) {
        this.versioningEnabled = versioningEnabled;
    }

    public boolean isVersionSessions() {
        return versionSessions;
    }

    /**
     * When true, session URLs are versioned too; it has no effect while versioning is off.
     */
    public void setVersionSessions(boolean versionSessions) {
        this.versionSessions = versionSessions;
    }
}
