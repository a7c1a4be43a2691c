/*
 * Answers version queries with one made-up version per file, built on each call from the file's
 * own name and the current time; no store of older versions is ever read. readVersion,
 * getVersionHistory and restoreVersion each replace the version on the FileInfoDO they are given
 * and hand back that same object, wrapped in a new FileDO for readVersion, so callers see the
 * change on their own instance. listDeleted always answers with an empty array.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.versioning;

import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileVersionAttributesDO;
import com.mathworks.matlabserver.internalservices.file.VersionService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.util.Date;

/**
 * Mock versioning service that does not retrieve older versions and
 * always returns a single version.
 * 
 */

public class MockVersionServiceConnectorImpl implements VersionService {

    private final FilenameConverter filenameConverter;
    private final FileService fileService;

    public MockVersionServiceConnectorImpl(FilenameConverter filenameConverter,
                          FileService fileService) {
        this.filenameConverter = filenameConverter;
        this.fileService = fileService;
    }

    public FileDO readVersion(UserTokenDO userToken, FileInfoDO fileInfo) {
        fileInfo.setVersion(getMockFileVersion(fileInfo));
        return new FileDO(fileInfo);
    }

    /**
     * The history holds exactly one entry: the caller's own object after its version has been
     * replaced.
     */
    public FileInfoDO[] getVersionHistory(UserTokenDO userToken, FileInfoDO fileInfo) {
        fileInfo.setVersion(getMockFileVersion(fileInfo));
        return new FileInfoDO[]{fileInfo};
    }

    public FileInfoDO[] listDeleted(UserTokenDO userToken, FileInfoDO folder) throws MLSException {
        // No implementation -- just return an empty list.
        return new FileInfoDO[]{};
    }

    public FileInfoDO restoreVersion(UserTokenDO userToken, FileInfoDO fileInfo) {
        fileInfo.setVersion(getMockFileVersion(fileInfo));
        return fileInfo;
    }

    /**
     * A new attributes object is built on each call. The version number is the file name string,
     * so a file named "a.m" reports version "a.m". The date is the moment of the call, so two
     * calls for the same file can give different dates.
     */
    private FileVersionAttributesDO getMockFileVersion(FileInfoDO fileInfo) {
        FileVersionAttributesDO version = new FileVersionAttributesDO();
        version.setVersionNumber(fileInfo.getName());
        version.setVersionDate(new Date());
        return version;
    }
}
