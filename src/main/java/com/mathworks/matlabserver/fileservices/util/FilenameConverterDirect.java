/*
 * Resolves client filenames against a single mount point, with no distinct worker and server
 * forms. Every conversion normalizes and validates the name, then places a relative result under
 * the mount point, or under the user's subdirectory for non-admin users. Both separators are the
 * platform separator, so worker and server names come out identical.
 */
package com.mathworks.matlabserver.fileservices.util;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class FilenameConverterDirect implements FilenameConverter{

	private final static Logger logger = Logger.getLogger(FilenameConverterDirect.class.getName());
	private static final String adminId = "admin";
	private final String mountPoint;

	public FilenameConverterDirect(final String mountPoint){
		// A trailing separator is enforced so the per-user mount points can append the user name
		// directly, e.g. '/mnt' becomes '/mnt/' and, for user u1, '/mnt/u1'.
		this.mountPoint = mountPoint.endsWith(File.separator) ? mountPoint : mountPoint + File.separator;
		logger.info("Filename Converter Mount Point:" + this.mountPoint);
	}

	@Override
	public String getServerFilename(UserTokenDO userToken, FileInfoDO fileInfo){
		// A null location or name counts as empty, and a separator is added only after a non-empty
		// location, so a bare name stays relative; e.g. 'docs' and 'a.m' give 'docs/a.m' on Unix.
		String filepath = ensureNotNullString(fileInfo.getLocation());
		final String filename = ensureNotNullString(fileInfo.getName());
		if(filepath.length() != 0 && !filepath.endsWith(File.separator)){
			filepath = filepath + File.separator;
		}
		return getAbsoluteAndValidatedFilename(userToken, filepath + filename);
	}

	private String getAbsoluteAndValidatedFilename(final UserTokenDO userToken, String filename){
		filename = validateFileName(userToken, filename);
		// An empty or null prefix marks a relative path, while a path with a root such as '/' or a
		// drive is kept as given.
		String prefix = FilenameUtils.getPrefix(filename);

		if(prefix == null || prefix.length() == 0){
			// With mount '/mnt/', 'a.m' becomes '/mnt/a.m' for the admin and '/mnt/u1/a.m' for
			// user u1.
			if(userToken.getName().equals(adminId)){
				filename = getServerMountPoint() + filename;
			}
			else{
				filename = getServerMountPoint(userToken) + File.separator + filename;
			}
		}

		// remove last separator character if the filename is not just its prefix
		if(!(filename.equals(prefix))){
			// A name that is only its prefix, such as '/', keeps its separator; otherwise 'x/dir/'
			// becomes 'x/dir'.
			if(filename.endsWith(getWorkerFileSeparator())){
				filename = filename.substring(0, filename.length() - getWorkerFileSeparator().length());
			}
		}

		return filename;
	}
	
	/**
	 * Returns the normalized name, so callers work on the collapsed form; normalize yields null
	 * when '..' climbs above the start, e.g. '/../help', which is rejected before the FileUtils
	 * check.
	 */
	private String validateFileName(final UserTokenDO userToken, final String filename) throws MLSException {
		final String normalizedFileName = FilenameUtils.normalize(filename);

		// either the path is normalized with extra slashes "///" (valid)
		// or the path is normalized with ".." (not valid)
		if (normalizedFileName == null) {
			final String message = "Illegal file access attempt by user: " + userToken.getName() + " trying to get at file: " + filename;
			logger.log(Level.WARNING, message);
			throw new MLSException("FileService.IOError", message); // TODO: figure out actual fault id
		}

		if (!FileUtils.isValidFileName(normalizedFileName)) {
			final String message = "Invalid file name: " + normalizedFileName;
			logger.log(Level.WARNING, message);
			throw new MLSException("FileService.IOError", message);
		}

		return normalizedFileName;
	}

	@Override
	public String getWorkerFilename(UserTokenDO userToken, FileInfoDO fileInfo){
		// Worker and server names coincide here, so the worker name is the server name.
		return getServerFilename(userToken, fileInfo);
	}

	@Override
	public String convertFilenameFromWorkerToServer(UserTokenDO userToken, String filename){
		return getAbsoluteAndValidatedFilename(userToken, filename);
	}

	@Override
	public String convertFilenameFromServerToWorker(UserTokenDO userToken, String filename){
		return getAbsoluteAndValidatedFilename(userToken, filename);
	}

	@Override
	public String getWorkerMountPoint(){
		return mountPoint;
	}

	@Override
	public String getWorkerMountPoint(final UserTokenDO userToken){
		return mountPoint + userToken.getName();
	} 

	@Override
	public String getServerMountPoint(){
		return mountPoint;
	}

	@Override
	public String getServerMountPoint(final UserTokenDO userToken){
		return mountPoint + userToken.getName();
	}

	@Override
	public String getWorkerFileSeparator(){
		return File.separator;
	}

	@Override
	public String getServerFileSeparator(){
		return File.separator;
	}

	@Override
	public boolean filenameNeedsConversion(String filename){
		final String normalizedFilename = FilenameUtils.normalize(filename);
		// False for names that normalize rejects and for the empty string.
		return normalizedFilename != null && normalizedFilename.length() != 0;
	}

	/*
	 * Returns the given String instead of null 
	 * Return the empty string if given null
	 */
	private String ensureNotNullString(String s) {
		return s == null ? "" : s;
	}
	
	@Override
	public boolean folderCanMove(final String source, final String currentFolder){
		return true;
	}
}
