/*
 * Adds partial reads and writes to FileService. Each call takes the user token, the file info, a
 * ByteBuffer, a byte count and a file offset. The count and the offset are int values, so
 * positions beyond Integer.MAX_VALUE cannot be given.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.nio.ByteBuffer;

/**
 * A {@link FileService} that also reads and updates part of a file: size bytes from the given
 * offset of the file, into or out of the buffer.
 */
public interface IncrementalFileService extends FileService
{
    void readIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset);

    void updateIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset);
}
