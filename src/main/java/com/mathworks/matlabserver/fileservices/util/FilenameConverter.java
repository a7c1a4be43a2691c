/*
 * Contract for translating file names between the server's file store and the worker's view,
 * either from a FileInfoDO or from a name string in a given direction. Mount points come with and
 * without a user token, separators per side only, and two predicates decide whether a name needs
 * converting and whether a folder can move.
 */
package com.mathworks.matlabserver.fileservices.util;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * Converts filenames between the form the server's file store uses and the form the worker
 * (and the user looking through it) sees, below each side's mount point.
 */
public interface FilenameConverter
{
    String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo);

    String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo);

    String convertFilenameFromWorkerToServer(UserTokenDO userToken, String filename);

    String convertFilenameFromServerToWorker(UserTokenDO userToken, String filename);

    String getWorkerMountPoint();

    String getWorkerMountPoint(UserTokenDO userToken);

    String getServerMountPoint();

    String getServerMountPoint(UserTokenDO userToken);

    String getWorkerFileSeparator();

    String getServerFileSeparator();

    boolean filenameNeedsConversion(String filename);

    boolean folderCanMove(String source, String currentFolder);
}
