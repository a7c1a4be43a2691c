package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FilePermissionsDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * Restricts write permission based on file location.
 * i.e. this decorator will mark files whose location is outside the worker mount point as 'read only'.
 *
 *
 */
public class FileServiceMountPermissionDecorator extends FileServiceAbstractDecorator {
    public FileServiceMountPermissionDecorator(final FileService fileService) {
        super(fileService);
    }

    @Override
    public FileInfoDO readInfo(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        // The wrapped service must return a non-null FileInfoDO; its permissions are changed in
        // place on that object.
        final FileInfoDO retFileInfo = super.readInfo(userToken, fileInfo);
        addMountPermissions(retFileInfo);
        return retFileInfo;
    }

    @Override
    public FileDO read(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final FileDO file = super.read(userToken, fileInfo);
        // file and its FileInfoDO must be non-null.
        addMountPermissions(file.getFileInfo());
        return file;
    }

    @Override
    public FileDO open(final UserTokenDO userToken, final FileInfoDO fileInfo) {
        final FileDO file = super.open(userToken, fileInfo);
        addMountPermissions(file.getFileInfo());
        return file;
    }

    /**
     * Add permissions based on the location of the file.
     * Files already marked as not writable will be unchanged.
     * If the permissions are not set the default is to set write.
     *
     * @param fileInfo the file to be checked
     */
    protected void addMountPermissions(final FileInfoDO fileInfo) {
        // A missing permissions object is made writable first, so the location test below decides
        // the result. A file already marked not writable stays read-only. A null location leaves
        // write permission as it is.
        FilePermissionsDO permissions = fileInfo.getFilePermissions();
        if (permissions == null) {
            permissions = new FilePermissionsDO();
            permissions.setCanWrite(true);
            fileInfo.setFilePermissions(permissions);
        }

        if (permissions.isCanWrite()) {
            final String location = fileInfo.getLocation();
            if (location != null) {
                // This is a plain string prefix test, e.g. "/mnt/w/a.m" under mount point "/mnt/w"
                // stays writable.
                final boolean canWrite = location.startsWith(getWorkerMountPoint());
                permissions.setCanWrite(canWrite);
            }
        }
    }
}
