package com.mathworks.matlabserver.fileservices.versioning;

import com.mathworks.matlabserver.fileservices.impl.WebdavClient;
import com.mathworks.matlabserver.fileservices.impl.WebdavClientImpl;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileVersionAttributesDO;
import com.mathworks.matlabserver.internalservices.file.VersionService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.FilenameUtils;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.util.HttpDateFormat;
import org.apache.jackrabbit.webdav.version.report.ReportInfo;
import org.apache.jackrabbit.webdav.version.report.ReportType;

/**
 * Read versions via the WebDAV DeltaV (http://www.webdav.org/deltav/) protocol.
 */
public class VersionServiceDeltaVImpl implements VersionService {

    private static final Logger logger = Logger.getLogger(VersionServiceDeltaVImpl.class.getName());

    private final FilenameConverter filenameConverter;
    private final FileService fileService;
    private final WebdavClient webdavClient;

    /**
     * DateFormat instances are not safe for concurrent use, so each thread keeps its own copy. The
     * pattern matches HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    private static final ThreadLocal<DateFormat> modificationDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new HttpDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        }
    };

    /**
     * Constructor.
     *
     * @param filenameConverter Instance of filename converter (not null).
     * @param fileService       Instance of file service (not null).
     */
    public VersionServiceDeltaVImpl(final FilenameConverter filenameConverter,
                                    final FileService fileService) {
        // The WebDAV client is rooted at the converter's server mount point.
        this(filenameConverter, fileService, new WebdavClientImpl(filenameConverter.getServerMountPoint()));
    }

    public VersionServiceDeltaVImpl(final FilenameConverter filenameConverter,
                                    final FileService fileService,
                                    final WebdavClient webdavClient) {
        this.filenameConverter = filenameConverter;
        this.fileService = fileService;
        this.webdavClient = webdavClient;
        // The logger is static, so every construction resets the level to INFO for all instances.
        logger.setLevel(Level.INFO);
    }

    /**
     * Returns the version requested.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return The version requested (not null).
     * @throws MLSException If input validation fails while attempting to get the input fileInfo/path, connect to the server, or retrieve the file.
     */
    @Override
    public FileDO readVersion(final UserTokenDO userToken,
                              final FileInfoDO fileInfo) {
        // Make sure a version was specified
        if (fileInfo.getVersion() == null) {
            throw createMLSException("No version information specified.");
        }

        final String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        final HttpClient client = webdavClient.getHttpClient(userToken);
        final DavPropertyNameSet propertyNames = new DavPropertyNameSet();
        propertyNames.add(DavPropertyName.DISPLAYNAME);

        final ReportInfo reportInfo = new ReportInfo(ReportType.VERSION_TREE, DavConstants.DEPTH_INFINITY, propertyNames);

        final MultiStatusResponse[] responses = webdavClient.report(client, fileUrl, reportInfo);
        byte[] data = null;
        // Every response is checked. If several carry the same display name, the last one read
        // wins. If none match, an MLSException is thrown.
        for (MultiStatusResponse response : responses) {
            // Only properties returned with status 200 are considered. A property reported with
            // any other status counts as absent.
            final DavPropertySet properties = response.getProperties(HttpStatus.SC_OK);
            if (properties.contains(DavPropertyName.DISPLAYNAME)) {
                final DavProperty prop = properties.get(DavPropertyName.DISPLAYNAME);
                final String versionName = (String) prop.getValue();
                // The requested version number is compared exactly with the DAV display name, so
                // version numbers must be in the same text form the server reports.
                if (versionName.equals(fileInfo.getVersion().getVersionNumber())) {
                    data = webdavClient.getFile(client, response.getHref());
                }
            }
        }

        if (data == null) {
            throw createMLSException("Requested version not found.");
        }

        final FileDO file = new FileDO(fileInfo);
        file.setData(data);
        return file;

    }

    /**
     * Returns the version history for the requested file.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return Array of history for file sorted with most recent saved (not null).
     * @throws MLSException If input validation fails while attempting to get the input fileInfo/path, or connect to the server.
     */
    @Override
    public FileInfoDO[] getVersionHistory(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final String fileUrl = filenameConverter.getServerFilename(userToken, fileInfo);
        final HttpClient client = webdavClient.getHttpClient(userToken);
        final DavPropertyNameSet propertyNames = new DavPropertyNameSet();
        propertyNames.add(DavPropertyName.DISPLAYNAME);
        // The last-modified date is requested as well, so convertToFileInfo can fill in the
        // version and modified dates.
        propertyNames.add(DavPropertyName.GETLASTMODIFIED);

        final ReportInfo reportInfo = new ReportInfo(ReportType.VERSION_TREE, DavConstants.DEPTH_INFINITY, propertyNames);

        final MultiStatusResponse[] responses = webdavClient.report(client, fileUrl, reportInfo);
        return convertVersionResponses(responses, fileInfo);
    }

    /**
     * Returns the list of deleted files for given input folder.
     *
     * @param userToken UserTokenDO (not null).
     * @param folder    Folder to list deleted files from (not null).
     * @return The array of deleted files for given input folder (not null).
     * @throws MLSException Not supported.
     */
    public FileInfoDO[] listDeleted(final UserTokenDO userToken, final FileInfoDO folder) throws MLSException {
        throw new MLSException("VersionService.Error", "Listing deleted files isn't supported yet.");
    }

    /**
     * Returns the file after a restore version operation.
     *
     * @param userToken UserTokenDO (not null).
     * @param fileInfo  FileInfoDO (not null).
     * @return Newly saved FileInfoDO (not null).
     * @throws MLSException If input validation fails while attempting to get the input fileInfo/path, connect to the server, or retrieve the file.
     */
    @Override
    public FileInfoDO restoreVersion(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final FileDO oldVersion = readVersion(userToken, fileInfo);

        FileInfoDO newFileInfo;
        // The old content becomes the current file, and a file that no longer exists is created
        // again. readVersion has already thrown if no version was given.
        if (fileService.exists(userToken, fileInfo)) {
            newFileInfo = fileService.update(userToken, oldVersion);
        } else {
            newFileInfo = fileService.create(userToken, oldVersion);
        }
        return newFileInfo;
    }

    private FileInfoDO[] convertVersionResponses(final MultiStatusResponse[] responses, final FileInfoDO originalFileInfo) {
        // Response 0 of the report is never turned into a version, so the array is one shorter
        // than the report. For example, 4 responses give 3 entries, kept in report order.
        final FileInfoDO[] fileVersions = new FileInfoDO[responses.length - 1];
        for (int i = 1; i < responses.length; i++) {
            fileVersions[i - 1] = convertToFileInfo(responses[i], originalFileInfo);
        }
        return fileVersions;
    }

    private FileInfoDO convertToFileInfo(final MultiStatusResponse response, final FileInfoDO originalFileInfo) {
        final String filename = getServerFilename(response);

        final FileInfoDO fileInfo = new FileInfoDO();
        fileInfo.setName(originalFileInfo.getName());
        fileInfo.setLocation(originalFileInfo.getLocation());

        final FileVersionAttributesDO version = new FileVersionAttributesDO();
        // Parse filename to get version number conveniently
        version.setVersionNumber(FilenameUtils.getName(filename));
        fileInfo.setVersion(version);

        final DavPropertySet properties = response.getProperties(HttpStatus.SC_OK);
        final DavPropertyName lastModifiedName = DavPropertyName.GETLASTMODIFIED;
        // If the date is missing or unparsable, the entry is still returned, with the version date
        // and modified date left unset.
        if (properties.contains(lastModifiedName)) {
            // Set the modification date for the version that was returned
            final String lastModified = (String) properties.get(lastModifiedName).getValue();

            try {
                final Date modifiedDate = getModificationDateFormat().parse(lastModified);
                version.setVersionDate(modifiedDate);
                fileInfo.setModified(modifiedDate);
            } catch (ParseException e) {
                logger.log(Level.SEVERE, "Unable to parse modification date: " + lastModified, e);
            }
        }

        return fileInfo;
    }

    /**
     * Returns the calling thread's own instance. Subclasses may supply a different format.
     */
    protected DateFormat getModificationDateFormat() {
        return modificationDateFormat.get();
    }

    private String getServerFilename(final MultiStatusResponse response) {
        String filename = response.getHref();

        try {
            // Decoding and then re-encoding gives hrefs one consistent escaping. If that fails,
            // the raw href is used unchanged.
            filename = URIUtil.encodePath(URIUtil.decode(filename));
        } catch (URIException ignored) {
        }

        // Remove any trailing slashes that had been added.
        if (filename.endsWith(filenameConverter.getServerFileSeparator())) {
            // Exactly one trailing character is removed.
            filename = filename.substring(0, filename.length() - 1);
        }

        return filename;
    }

    private MLSException createMLSException(final String message) {
        return new MLSException("VersionService.Error", message);
    }


}
