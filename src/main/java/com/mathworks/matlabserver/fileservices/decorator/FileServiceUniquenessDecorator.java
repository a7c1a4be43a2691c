package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.path.PathManager;
import com.mathworks.matlabserver.internalservices.path.PathStatusDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 *
 * A Decorator to enforce filename uniqueness requirements before file service calls are
 * processed.
 * Files are checked to see whether they are .m files whose name is already on the path when created or renamed.
 */
public class FileServiceUniquenessDecorator extends FileServiceAbstractDecorator {

    private PathManager pathManager = null;

    public FileServiceUniquenessDecorator(final PathManager pathManager,
                                          final FileService fileService) {
        super(fileService);
        this.pathManager = pathManager;
    }

    @Override
    public FileInfoDO create(final UserTokenDO userToken, final FileDO fileDO) throws MLSException {
        checkUniqueness(fileDO.getFileInfo());

        // Call super to generate other side effects (from super class implementations)
        return super.create(userToken, fileDO);

    }

    @Override
    public FileInfoDO rename(final UserTokenDO userToken, final FileInfoDO originalFileInfo, final FileInfoDO newFileInfo) throws MLSException {
        // Directory renames skip the uniqueness check entirely.
        if (!originalFileInfo.isDirectory()) {
            // pessimistic check in case the caller doesn't explicitly indicate that the new file is not a directory
            newFileInfo.setDirectory(false);
            checkUniqueness(newFileInfo);

        }
        // Call super to generate other side effects (from super class implementations)
        return super.rename(userToken, originalFileInfo, newFileInfo);

    }

    @Override
    public FileInfoDO[] move(final UserTokenDO userToken, final FileInfoDO[] sourceFileInfoArray, final FileInfoDO destinationFileInfo) throws MLSException {

        // Moves are passed through without a uniqueness check
        return super.move(userToken, sourceFileInfoArray, destinationFileInfo);

    }


    /**
     * Against the PathManager, check if a particular file's name collides with a name that is already visible on the path
     *
     * @param fileInfo A file, identified by location and name for which will be checked for name collisions.
     */
    private void checkUniqueness(final FileInfoDO fileInfo) {
        // Only non-directory names that pass FileUtils.isValidMFile are checked; everything else
        // is allowed.
        if (!fileInfo.isDirectory() && FileUtils.isValidMFile(fileInfo.getName())) {

            FileInfoDO parentFolder = new FileInfoDO(fileInfo.getLocation());
            // The empty location makes the path query about the bare name, wherever it appears,
            // not the file in its target folder.
            FileInfoDO testFile = new FileInfoDO("", fileInfo.getName());

            // Check the status of the parent folder and the file name together using the PathManager
            PathStatusDO[] pathStatus = getPathManager().getPathStatus(new FileInfoDO[]{parentFolder, testFile});
            // Fails only when both the target folder and the name are on the path. A null status
            // counts as not on the path, so creating in a folder off the path always passes.
            if (pathStatus[0] != null && pathStatus[1] != null &&
                    pathStatus[0].isOnPath() && pathStatus[1].isOnPath()) {

                // Thrown before delegation, so the wrapped service is never called on a collision.
                throw new MLSException("PathManager.FilenameAlreadyOnPath", "The chosen filename is already on the path");

            }
        }
    }

    private PathManager getPathManager() {
        return this.pathManager;
    }

}
