/*
 * Each lock operation takes the file info together with the user's token. lockFile and getFileLock
 * return a FileLockDO, and unlockFile returns nothing.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * Keeps the locks that users hold on open files.
 */
public interface FileLockService
{
    FileLockDO lockFile(FileInfoDO fileInfo, UserTokenDO userToken);

    FileLockDO getFileLock(FileInfoDO fileInfo, UserTokenDO userToken);

    void unlockFile(FileInfoDO fileInfo, UserTokenDO userToken);
}
