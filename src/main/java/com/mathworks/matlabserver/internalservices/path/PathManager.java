package com.mathworks.matlabserver.internalservices.path;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

/**
 * The PathManager provides information and transforms related to the MATLAB search
 * path. Along with adding and moving folders on the path, it also provides
 * information on whether a folder is on the MATLAB search path.
 *
 */
public interface PathManager {

    /**
     * Adds the given folder to the end of the MATLAB search path.
     *
     * @param folder The folder that should be added to the MATLAB search path.
     * @throws MLSException An error occurred when evaluating commands to perform the path transform.
     */
    void addFolderToPath( String folder ) throws MLSException;

    /**
     * Change the position of the given folder on the MATLAB search path. As a
     * folder also describes a MATLAB scope, any higher priority scopes will
     * also be affected.
     *
     * @param originalFolder The folder which should be moved on the MATLAB search path.
     * @param newFolder The position that originalFolder should be set to on the MATLAB search path.
     * @throws MLSException An error occurred when evaluating commands to perform the path transform.
     */
    void moveFolderOnPath( String originalFolder, String newFolder ) throws MLSException;

    /**
     * Retrieves a PathStatusDO[] array that indicates which of the
     * files provided are currently on the MATLAB search path.
     *
     * @param files The files that should be checked.
     * @return The status of all provided files in the same order as the provided files
     *         indicating whether the file represents a MATLAB search path folder or not.
     * @throws MLSException An error occurred when evaluating commands to retrieve the path status.
     */

    PathStatusDO[] getPathStatus( FileInfoDO[] files ) throws MLSException;
}
