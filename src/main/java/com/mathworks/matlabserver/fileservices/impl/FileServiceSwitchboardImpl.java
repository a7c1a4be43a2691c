/*
 * Splits FileService calls between two delegates and keeps no other state. create, update, both
 * deletes, move and rename go to fileServiceB; every other method, including updateContent,
 * updateInfo, close, list and the mount point queries, goes to fileServiceA. Return values and
 * exceptions pass through unchanged.
 */
package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.InputStream;

public class FileServiceSwitchboardImpl implements FileService
{
    /**
     * Receives reads, listings, info and content calls, and all mount point queries.
     */
    private final FileService fileServiceA;
    /**
     * Receives the calls that create, overwrite, delete, move or rename.
     */
    private final FileService fileServiceB;

    /**
     * Neither delegate is checked; a null one fails only when a call is first routed to it.
     */
    public FileServiceSwitchboardImpl(FileService fileServiceA, FileService fileServiceB)
    {
        this.fileServiceA = fileServiceA;
        this.fileServiceB = fileServiceB;
    }

    @Override
    public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException
    {
        return fileServiceB.create(userToken, file);
    }

    @Override
    public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.read(userToken, fileInfo);
    }

    /**
     * Routed like read, so opening and reading always use the same delegate.
     */
    @Override
    public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.open(userToken, fileInfo);
    }
    
    /**
     * Whole-file updates go to fileServiceB while streamed updateContent goes to fileServiceA, so
     * the two write paths reach different delegates when they are not the same service.
     */
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException
    {
        return  fileServiceB.update(userToken, file);
    }

    @Override
    public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.close(userToken, fileInfo);
    }

    @Override
    public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceB.delete(userToken, fileInfo);
    }

    @Override
    public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfo) throws MLSException
    {
        return fileServiceB.delete(userToken, fileInfo);
    }

    @Override
    public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoDO, FileInfoDO destFileInfoDO)
                    throws MLSException
    {
        return fileServiceB.move(userToken, sourceFileInfoDO, destFileInfoDO);
    }

    @Override
    public FileInfoDO rename(UserTokenDO userToken, FileInfoDO originalFileInfo, FileInfoDO newFileInfo)
                    throws MLSException
    {
        return fileServiceB.rename(userToken, originalFileInfo, newFileInfo);
    }

    @Override
    public FileInfoDO[] list(UserTokenDO userToken, FileInfoDO directory) throws MLSException
    {
        return fileServiceA.list(userToken, directory);
    }

    /**
     * The mount points come only from fileServiceA, even though writes go to fileServiceB.
     */
    @Override
    public String getWorkerMountPoint()
    {
        return fileServiceA.getWorkerMountPoint();
    }

    @Override
    public String getWorkerMountPoint(UserTokenDO userToken)
    {
        return fileServiceA.getWorkerMountPoint(userToken);
    }

    @Override
    public String getServerMountPoint()
    {
        return fileServiceA.getServerMountPoint();
    }

    @Override
    public String getServerMountPoint(UserTokenDO userToken)
    {
        return fileServiceA.getServerMountPoint(userToken);
    }

    @Override
    public InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.readContent(userToken, fileInfo);
    }

    @Override
    public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.readInfo(userToken, fileInfo);
    }

    @Override
    public FileInfoDO updateInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.updateInfo(userToken, fileInfo);
    }

    /**
     * Routed to fileServiceA even though it writes content.
     */
    @Override
    public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo, InputStream content) throws MLSException
    {
        return fileServiceA.updateContent(userToken, fileInfo, content);
    }

    @Override
    public boolean exists(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException
    {
        return fileServiceA.exists(userToken, fileInfo);
    }
}
