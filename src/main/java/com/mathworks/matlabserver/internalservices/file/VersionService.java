package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * A service that keeps the versions of a user's files. The version asked for is named by the
 * version attributes of the file information.
 */
public interface VersionService
{
    /**
     * Reads one version of a file.
     */
    FileDO readVersion(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException;

    /**
     * Lists the versions of a file.
     */
    FileInfoDO[] getVersionHistory(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException;

    /**
     * Makes the given version of a file its current content.
     */
    FileInfoDO restoreVersion(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException;
}
