package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.InputStream;

/**
 * A service to create, read, update, and delete files of any type and store
 * these on the file system. See {@link FileVersioningService} for an additional
 * file service that maintains 'version' history.
 *
 */
public interface FileService
{
	/**
	 * Creates or opens an existing file.
	 * <p/>
	 * A creation operation may succeed even if a file by the specified name already exists.
	 * <p/>
	 * The user must have sufficient rights to the containing folder at the time of creation.
	 * <p/>
	 * @param user user
	 * @param file file information
	 * @return full file information of the created file (with the actual full name)
	 * @throws MLSException if an error occurs.
	 */
	FileInfoDO create(UserTokenDO user, FileDO file) throws MLSException;

	/**
	 * Reads a file.
	 * <p/>
	 * Provides a file object that contains file information and content
	 * for the file specified in the given information as given by the given user.
	 * <p/>
	 * The user must have sufficient rights to read the file at the time of reading.
	 * <p/>
	 * @param user user
	 * @param fileInfo file information (full filename)
	 * @return contents of file
	 * @throws MLSException if an error occurs.
	 */
	FileDO read(UserTokenDO user, FileInfoDO fileInfo) throws MLSException;

	/**
	 * Creates a file handle to access the specified file. Clients can issue read/update requests using the
	 * file handle to access the underlying file. Once a file is no longer needed, clients should
	 * close the handle to release resource.
	 * @param user user
	 * @param fileInfo file information
	 * @see #close(UserTokenDO, FileInfoDO)
	 * @return fileinformation of the specified file.
	 * @throws MLSException if an error occurs during creating the file handle.
	 */
	FileDO open(UserTokenDO user, FileInfoDO fileInfo) throws MLSException;

    /**
	 * Updates a file on the current file system.
	 * <p/>
	 * The file must already exist. Creates a new version with the provided file.
	 * <p/>
	 * The user must have sufficient rights to write to the file at the time of writing.
	 * <p/>
	 * @param user user
	 * @param file file information and content to write
	 * @return full file information (with the actual name) of file written
	 * @throws MLSException if an error occurs.
	 */
	FileInfoDO update(UserTokenDO user, FileDO file) throws MLSException;

	/**
	 * Logically closes a file that has been created using the open API.
	 * <br>
	 * This should be used, if a previously opened file is edited or
	 * renamed or deleted or moved (cut and paste).
	 * Attempting an edit or a rename or delete or move for the given file when the file was not previously closed,
	 * should result in a notification as follows :
	 * 			"xyz.m is currently open in the Editor. Do you want to save your changes before you edit/rename/delete/move?"
     * <b>Note</b> : This method is non-blocking from MATLAB.
	 * @param user user
	 * @param fileInfo file information
	 * @return file information
	 * @throws MLSException if an error occurs.
	*/
    FileInfoDO close (UserTokenDO user, FileInfoDO fileInfo) throws MLSException;


	/**
	 * Deletes a file from the current file system.
	 * Any file selected for delete has to be logically closed before calling delete operation.
	 * <br>
	 * If the designated file is a folder, all files will be deleted recursively.
	 * <br>
	 * The user must have sufficient rights to remove the file at the time of deletion.
	 * <br>
	 * <b>Note</b> MLS does not support non blocking calls from foreground.
	 * @param user user
	 * @param fileInfo file information (full filename)
	 * @return full file information of file deleted
	 * @throws MLSException if an error occurs.
	 */
	FileInfoDO delete(UserTokenDO user, FileInfoDO fileInfo) throws MLSException;

	/**
	 * Deletes multiple files from the current file system as given by an array of FileInfoDO objects.
	 * <br>
	 * <b>Note</b> Deletes all those files which are specified in the array and if only some of them fail to delete, successful ones are deleted and failed ones are reported using fault in each FileInfoDO.
	 * <br>
	 * <b>Note</b> MLS does not support non blocking calls from foreground.
	 *
	 * @param user User
	 * @param fileInfoList the information of the files to be deleted
	 * @return the files which failed to be deleted along with faults. NULL is returned if no file fails to delete.
	 * @throws MLSException if there is something wrong with the input e.g. array is null
	 * @see #delete(UserTokenDO, FileInfoDO)
	 */
	FileInfoDO[] delete(UserTokenDO user, FileInfoDO[] fileInfoList) throws MLSException;

	/**
	 * Moves file(s) or folder(s) to another folder (destDir).
	 * <b>Note</b> MLS does not support non blocking calls from foreground.
	 * @param user          user
	 * @param fileInfoList  Files or folders to be moved
	 * @param destDir       Destination directory
	 * @return              The files or folders that were not moved
	 */
	FileInfoDO[] move(UserTokenDO user, FileInfoDO[] fileInfoList, FileInfoDO destDir) throws MLSException;

	/**
	 * Renames the file/folder
	 * <p/>
	 * <b>Note</b> MLS does not support non blocking calls from foreground.
	 * @param userToken the user accessing this method
	 * @param oldFileInfo the existing file information
	 * @param newFileInfo the file information with the new name for the file
	 *
	 * @return the file info updated with the new name
	 * @throws MLSException when the file is already open(use close API) or when the file name already exists or in any other failure scenario
	 */
	FileInfoDO rename(UserTokenDO userToken, FileInfoDO oldFileInfo, FileInfoDO newFileInfo) throws MLSException;

	/**
	 * Returns the file list for the given directory
	 * <p/>
	 * <b>Note</b> MLS does not support non blocking calls from foreground.
     * @param user user
	 * @param fileInfo the given directory
	 * @return the list of all the files given a directory
	 * @throws MLSException on any error
	 */
	FileInfoDO[] list(UserTokenDO user, FileInfoDO fileInfo) throws MLSException;

	/**
	 * Gets the mount point or root worker folder that is used to store files uploaded.
	 * <p/>
	 * Warning: This is the local worker-side version of this method.  To get the server-side mount point,
	 * use the {@link #getServerMountPoint(UserTokenDO)} method.
	 *
	 * @return mount point
     * @param user user
	 */
	String getWorkerMountPoint(UserTokenDO user);

	/**
	 * Gets the currently configured root worker folder that is used to store files uploaded.
	 * <p/>
	 * <b>Note - This is the local-worker-side version of this method.  To get the server-side mount point,
	 * use the {@link #getServerMountPoint(UserTokenDO)} method.</b>
	 * </p>
	 * @return the current configured mount point folder
	 */
	String getWorkerMountPoint();

    /**
     * Retrieves the currently configured root folder that is used to store files uploaded.
     * <p/>
     * <b>Note - This is the client-side or server-side version of this method.  To get the worker-side mount point,
     * use either the {@link #getWorkerMountPoint()} (if both client and worker are in same JVM)
     * or {@link #getWorkerMountPoint(UserTokenDO)} methods</b>
     * </p>
     * @param userToken user
     * @return the current configured mount point folder
     */
    String getServerMountPoint(UserTokenDO userToken);

    /**
     * Retrieves the currently configured root folder that is used to store files uploaded.
     * <p/>
     * <b>Note - This is the client-side or server-side version of this method.  To get the worker-side mount point,
     * use either the {@link #getWorkerMountPoint()} (if both client and worker are in same JVM)
     * or {@link #getWorkerMountPoint(UserTokenDO)} methods</b>
     * </p>
     */
    String getServerMountPoint();

    /**
     * Returns an InputStream of file contents. It returns null for empty files.
     *
     * @param userToken info about logged in user
     * @param fileInfo FileInfo of the file
     * @return InputStream of file or null if file is empty
     * @throws MLSException in case of fault
     */
    InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException;

    /**
     * Returns updated FileInfo for a file
     *
     * @param userToken info about logged in user
     * @param inputFileInfo old FileInfo for file with any getfileContent action required
     * @return Updated FileInfo with required content of the file
     * @throws MLSException in case of Fault
     */
    FileInfoDO readInfo(UserTokenDO userToken,FileInfoDO inputFileInfo) throws MLSException;

    /**
     * Updates the file info.
     *
     * @param userToken Info about logged in user
     * @param oldFileInfo FileInfo for the file
     * @return updated FileInfo
     * @throws MLSException in case of fault
     */
    FileInfoDO updateInfo(UserTokenDO userToken,FileInfoDO oldFileInfo) throws MLSException;

    /**
     * Updates the file content. If other users are working on the same file at the time of calling this method
     * their changes might be lost.
     *
     * @param userToken User Token
     * @param fileInfo FileInfo of the file to be updated
     * @param contentStream Content of File stored in InputStream
     * @return updated FileInfo
     * @throws MLSException in case of fault
     */
    FileInfoDO updateContent(UserTokenDO userToken,FileInfoDO fileInfo,InputStream contentStream) throws MLSException;

    /**
     * Returns true if the file existed and can be accessed either on worker or server
     * @param userToken user
     * @param fileInfoDO file information
     * @return whether the file exists
     * @throws MLSException in case of fault
     */
    boolean exists(UserTokenDO userToken, FileInfoDO fileInfoDO)throws MLSException;
}
