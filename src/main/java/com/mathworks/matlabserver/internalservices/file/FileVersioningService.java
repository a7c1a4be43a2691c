package com.mathworks.matlabserver.internalservices.file;

import java.io.IOException;

/**
 * A service to create, read, update, and delete files of any type and store
 * these on the file system. This implementation maintains 'version' history.
 *
 */
public interface FileVersioningService
{
	/**
	 * Creates or opens an existing file.
	 * <p/>
	 * A creation operation may succeed even if a file by the specified name already exists.
	 * If the file does not exist, it is created. If it already exists, just a timestamp is updated.
	 * <p/>
	 * @param fileInfo file information
	 * @return FileInfo for the file that was made.
	 * @throws IOException if file creation fails.
	 */
	FileInfoDO create(FileInfoDO fileInfo) throws IOException;

	/**
	 * Creates or opens an existing file.
	 * <p/>
	 * A creation operation may succeed even if a file by the specified name already exists.
	 * If the file does not exist, it is created. If it already exists, just a timestamp is updated.
	 * <p/>
	 * @param file file information and content
	 * @return FileInfo for the file that was made.
	 * @throws IOException if file creation fails.
	 */
	FileInfoDO create(FileDO file) throws IOException;

	/**
	 * Reads a file.
	 * <p/>
	 * Provides a file object that contains file information and content
	 * for the file specified in the given information.
	 * <p/>
	 * @param fileInfo file information
	 * @return file object
	 * @throws IOException on read error.
	 */
	FileDO read(FileInfoDO fileInfo) throws IOException;

	/**
	 * Updates a file.
	 * <p/>
	 * Provides a file object that contains file information and new content
	 * for the file specified in the given information.
	 * <p/>
	 * Creates a new version with the provided file.
	 * <p/>
	 * @param file file information and new content
	 * @return updated FileInfo
	 * @throws IOException on update error
	 */
	FileInfoDO update(FileDO file) throws IOException;

	/**
	 * Reads a file and adds a new version with the same content.
	 *
	 * @param fileInfo file information
	 * @return file object
	 * @throws IOException on read or update error
	 */
	FileDO readAndUpdate(FileInfoDO fileInfo) throws IOException;

	/**
	 * Deletes a file.
	 *
	 * @param fileInfo file to be deleted
	 * @return fileInfo deleted
	 * @throws IOException on delete error
	 */
	FileInfoDO delete(FileInfoDO fileInfo) throws IOException;

	/**
	 * Deletes multiple file from current file system as given by an array of FileInfoDO objects
	 * <p>
	 * The operation deletes all those files which can be deleted and continues to next
	 *
	 * @param fileInfo file to be deleted
	 * @return array of fileInfo deleted
	 * @throws IOException on delete error
	 */
	FileInfoDO[] delete(FileInfoDO[] fileInfo) throws IOException;

	/**
	 * Copies a file to a new location.
	 *
	 * @param fileInfo  file to copy
	 * @param destDir destination directory
	 * @return the FileInfo for the newly copied file
     * @throws IOException if the copy cannot be made
	 */
	FileInfoDO copy(FileInfoDO fileInfo, FileInfoDO destDir) throws IOException;

    /**
     * Copies an array of files to destination directory.
     *
     * @param fileInfoList array of files
     * @param destDir destination directory
     * @return array of file information of files successfully copied
     * @throws IOException if the copy cannot be made
     */
    FileInfoDO[] copy(FileInfoDO[] fileInfoList, FileInfoDO destDir) throws IOException;

	/**
	 * Moves a file to a new location.
	 *
	 * @param fileInfo  file to move
	 * @param destDir destination directory
	 * @return the FileInfo for the newly moved file
     * @throws IOException if the file cannot be moved
	 */
	FileInfoDO move(FileInfoDO fileInfo, FileInfoDO destDir) throws IOException;

    /**
     * Moves an array of files to destination directory.
     *
     * @param fileInfoList array of files
     * @param destDir destination directory
     * @return array of file information of files successfully moved
     * @throws IOException if the move cannot be made
     */
    FileInfoDO[] move(FileInfoDO[] fileInfoList, FileInfoDO destDir) throws IOException;

    /**
     * Lists files/folders in given folder. NOTE: Clients are expected to navigate deeper directories-subdirectories by querying
	 * with the specific folder(subdirectories) name.
     *
     * @param fileInfo file to list
     * @return list of file information objects. {@code isFile} field will return true if it is a file and false if it is a folder.
     * @throws IOException if the folder cannot be found.
     * @see #list(FileInfoDO, boolean)
     */
    FileInfoDO[] list(FileInfoDO fileInfo) throws IOException;

	/**
	 * Lists files/folders in a given folder.
	 *
	 * @param fileInfo fileInfo of folder to list
	 * @param recursive if true, then folder contents are recursively listed.
	 * @return list of file information objects. {@code isFile} field will return true if it is a file and false if it is a folder.
	 * @throws IOException in case of error
	 */
	FileInfoDO[] list(FileInfoDO fileInfo, boolean recursive) throws IOException;

	/**
	 * Retrieves the versions of a file (maintained by this FileVersioningService implementation).
	 *
	 * @param fileInfo file info
	 * @return array of file information for the listed files. {@code isFile} field always return true.
	 * @throws IOException on access error.
	 */
	FileInfoDO[] listVersions(FileInfoDO fileInfo) throws IOException;
}
