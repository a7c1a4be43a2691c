package com.mathworks.matlabserver.fileservices.util;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

//
// FilenameConverterBase does most of the filename conversion work.
// The extender must provide a few properties, such as mount point
// and file separator for both server and worker.
//
// Internal form is unix style and starts with a single file separator.
//
// Server filename is the filename used when communicating with
// other MLS processes (i.e. other than the worker).
//
// Worker filename is the filename used when communicating with
// the worker. This filename will reflect the file structure
// that the user sees through the worker.
//
public class FilenameConverterBase implements FilenameConverter
{
    private static final Logger logger = Logger.getLogger(FilenameConverterBase.class.getName());

	private final String workerFileSeparator;
	private final String serverFileSeparator;
	private final String workerMountPoint;
	private final String serverMountPoint;
    /**
     * A user whose name equals this maps against the whole mount point, not a per-user folder.
     * setAdminId changes it for every later call.
     */
    private String adminId = "admin";

    /**
     * Mount points may end with or without a separator. Separators are used as plain strings in
     * replace, startsWith and endsWith.
     */
    public FilenameConverterBase(String serverMountPoint, String workerMountPoint,
								String serverFileSeparator, String workerFileSeparator) {
        this.serverMountPoint = serverMountPoint;
        this.workerMountPoint = workerMountPoint;
        this.serverFileSeparator = serverFileSeparator;
        this.workerFileSeparator = workerFileSeparator;
    }

   
	@Override
    public String getServerFilename(final UserTokenDO userToken, final FileInfoDO fileInfo ) {
		// Goes through the worker form and back, so the name is unmapped and validated twice.
		String filename = getWorkerFilename(userToken, fileInfo);
        return convertFilenameFromWorkerToServer(userToken, filename);
    }

    // fileInfo is a fully qualified filename.
	// worker specific conversion of location, then unmap worker-specific stuff
	// -- no conversion to lower case due to unix/linux sensitivity to filename casing
    @Override
    public String getWorkerFilename(final UserTokenDO userToken, final FileInfoDO fileInfo ) {
        String filename = FilenameUtils.normalizeNoEndSeparator(fileInfo.getLocation());
        if (!getWorkerFileSeparator().equals(File.separator)) {
        	// rebuild the filename using the worker file separator
        	filename = filename.replace(File.separator, getWorkerFileSeparator());
        }
        // If the location still ends with a separator, as a bare root does, it is stripped to
        // avoid a doubled one. For example, "/" and "a" give "a", which unMapFromWorker turns into
        // "/a".
        if (filename.endsWith(getWorkerFileSeparator())) {
            filename = filename.substring(0, filename.length() - getWorkerFileSeparator().length());
        }
        // An empty location leaves the name alone, with no leading separator.
        if (filename.length() > 0) {
            filename = filename + getWorkerFileSeparator();
        }
        // Validation runs on the internal form, before any mount point is prepended.
        filename = unMapFromWorker(userToken, filename + fileInfo.getName());
        validateFileName(userToken, filename);
        return mapToWorker(userToken, filename);
    }

    // filename comes in as fully-qualified, potentially worker specific
	// returns fully qualified server filename
	//  -- no conversion to lower case due to unix/linux sensitivity to filename casing
    @Override
    public String convertFilenameFromWorkerToServer(final UserTokenDO userToken, final String filename ) {
        logger.finest("worker filename: " + filename);
		// Order matters. The worker prefix is removed first so validation sees only the part below
		// the mount point, and only then is the server prefix added.
		String unmapped = unMapFromWorker(userToken, filename);
        logger.finest("un-mapped filename: " + unmapped);
        validateFileName(userToken, unmapped);
		String remapped = mapToServer(userToken, unmapped);
        logger.finest("server filename: " + remapped);
		return remapped;
    }

    // filename comes in as fully qualified, potentially server specific
	// returns fully qualified worker filename
    // -- no conversion to lower case due to unix/linux sensitivity to filename casing
    @Override
    public String convertFilenameFromServerToWorker(final UserTokenDO userToken, final String filename ) {
        logger.finest("server filename: " + filename);
        String unmapped = unMapFromServer(userToken, filename);
        logger.finest("un-mapped filename: " + unmapped);
        validateFileName(userToken, unmapped);
        String remapped = mapToWorker(userToken, unmapped);
        logger.finest("worker filename: " + remapped);
        return remapped;
    }

    // remove worker-specific stuff
	// -- no conversion to lower case due to unix/linux sensitivity to filename casing
	protected String unMapFromWorker(final UserTokenDO userToken, String filename) {
		// Prefixes are plain string matches. A filename under neither root is kept as is and is
		// later placed under the mount point by the map step.
		String workerUserRoot = getWorkerMountPoint(userToken);
		// if admin, we allow terminal access to entire worker filesystem
        if(userToken.getName().equals(adminId) == true && filename.startsWith(getWorkerMountPoint())) {
			filename = filename.substring(getWorkerMountPoint().length());
        }
        else if(filename.startsWith(workerUserRoot)) {
            filename = filename.substring(workerUserRoot.length());
        }
		return translateFilenameToInternalForm(filename);
    }

	// Put the filename into internal form
	protected String translateFilenameToInternalForm(String filename) {
		// Backslashes become '/' first so the collapse below covers them too. The collapse is a
		// single pass, so "a///b" ends as "a//b".
		filename = FilenameUtils.separatorsToUnix(filename);
		// FilenameUtil does not collapse sequence of multiple '/' 
		filename = filename.replaceAll("//", "/");
        // Guarantees the leading '/' of the internal form, e.g. "a/b" becomes "/a/b".
        if (!filename.startsWith("/")) {
            filename = "/" + filename;
        }
		return filename;
	}

	// remove server-specific stuff
	// -- no conversion to lower case due to unix/linux sensitivity to filename casing
	protected String unMapFromServer(final UserTokenDO userToken, String filename) {
		// Same prefix rules as unMapFromWorker, but no leading '/' is added, so a path equal to
		// the user root becomes empty.
		String serverUserRoot = getServerMountPoint(userToken);
		// if admin, we allow terminal access to entire server filesystem
		if(userToken.getName().equals(adminId) == true && filename.startsWith(getServerMountPoint())) {
			filename = filename.substring(getServerMountPoint().length());
			}
		else if(filename.equals(serverUserRoot) || filename.startsWith(serverUserRoot + getServerFileSeparator())) {
			filename = filename.substring(serverUserRoot.length());
		}
		filename = FilenameUtils.separatorsToUnix(filename);
		// FilenameUtil does not collapse sequence of multiple '/' 
		filename = filename.replaceAll("//", "/");

		return filename;
	}

    // internal to actual for worker
    // -- no conversion to lower case due to unix/linux sensitivity to filename casing
    protected String mapToWorker(final UserTokenDO userToken, String filename) {
        // Replace internal from separator with worker file separator
        filename = filename.replace("/", getWorkerFileSeparator());

        // prepend worker specific stuff
        if(userToken.getName().equals(adminId) == true) {
            // Admin paths keep the user folder left by unmapping, e.g. "/bob/a" gives
            // "/mnt/bob/a". The else branch gives the same result for bob's "/a".
            String mountPoint = getWorkerMountPoint();
            if (!mountPoint.endsWith(getWorkerFileSeparator())) {
                mountPoint = mountPoint + getWorkerFileSeparator();
            }
            if (filename.startsWith(getWorkerFileSeparator())) {
                filename = filename.substring(getWorkerFileSeparator().length());
            }
            filename = mountPoint + filename;
		}
		else {
			// add user to mount point
			filename = getWorkerMountPoint(userToken)+filename;
		}
		// for clients, strip off trailing slash to allow matlab clients to work properly (when it exists)
		return filename.endsWith(getWorkerFileSeparator()) ? filename.substring(0, filename.length() - getWorkerFileSeparator().length()) : filename;
    }

    // internal to actual for server
    // -- no conversion to lower case due to unix/linux sensitivity to filename casing
    protected String mapToServer(final UserTokenDO userToken, String filename) {
        // Replace internal form separator with server file separator
        filename = filename.replace("/", getServerFileSeparator());

        // prepend server specific stuff
        if(userToken.getName().equals(adminId) == true) {
            // Only one trailing separator is removed below, so bob's internal "/" ends as
            // "/srv/bob".
            filename = getServerMountPoint()+filename;
        }
        else {
            // add user to mount point
            filename = getServerMountPoint(userToken)+filename;
        }

        return filename.endsWith(getServerFileSeparator()) ? filename.substring(0, filename.length() - getServerFileSeparator().length()) : filename;
    }

	// throw an exception if the filename is not valid
	protected void validateFileName(final UserTokenDO userToken, String filename) throws MLSException {
        // normalize returns null when ".." would climb above the root, e.g. "a/../../x". Such
        // names are rejected below.
        String normalizedFileName = FilenameUtils.normalize(filename);

		// either the path is normalized with extra slashes "///" (valid)
		// or the path is normalized with ".." (not valid)
		if (!normalizedFileNameNeedsConversion(normalizedFileName)) {
            String message = "Illegal file access attempt by user: " + userToken.getName() + " trying to get at file: " + normalizedFileName;
            logger.log(Level.WARNING, message);
			throw new MLSException("FileService.IOError", message); // TODO: figure out actual fault id
		}

        if (!FileUtils.isValidFileName(filename)) {
            final String message = "Invalid file name: " + normalizedFileName;
            logger.log(Level.WARNING, message);
            throw new MLSException("FileService.IOError", message);
        }
	}
	
	// true, if      "/etc///abc/" = /etc/abc/
	// false, if "/../help" = null
	private boolean normalizedFileNameNeedsConversion(final String normalizedFileName) {
		// matches compares the whole string, so only null or exactly ".." give false.
		return (normalizedFileName == null || normalizedFileName.matches("\\.\\.")) ? false : true;
	}
	
	@Override
	public boolean filenameNeedsConversion(final String fileName) {
		final String normalizedFileName = FilenameUtils.normalize(fileName);
		return normalizedFileNameNeedsConversion(normalizedFileName);
	}

    /**
     * Returns the mount point of the worker for the UserToken provided
     * @param userToken the token for the user
     * @return the path of the mount point
     */
	@Override
	public String getWorkerMountPoint(final UserTokenDO userToken) {
		String result = getWorkerMountPoint();
        // The separator is added only when missing: "/mnt" and "/mnt/" both give "/mnt/bob" for
        // bob.
        if (!result.endsWith(getWorkerFileSeparator())) {
            result = result + getWorkerFileSeparator();
        }
        result = result + userToken.getName();
        return result;
    }

    @Override
    public String getWorkerMountPoint(){
        return workerMountPoint;
    }

    /**
     * Returns the mount point of the server for the UserToken provided
     * @param userToken the token for the user
     * @return the path of the mount point
     */
	@Override
	public String getServerMountPoint(final UserTokenDO userToken) {
        String result = getServerMountPoint();
        if (!result.endsWith(getServerFileSeparator())) {
            result = result + getServerFileSeparator();
        }
        return result + userToken.getName();
	}

    @Override
    public String getServerMountPoint(){
		return serverMountPoint;
	}

	/**
	 * Returns the file separator used on the worker.
	 * @return the separator
	 */
	@Override
	public String getWorkerFileSeparator() {
		return workerFileSeparator;
	}

	/**
	 * Returns the file separator used on the server.
	 * @return the separator
	 */
	@Override
	public String getServerFileSeparator() {
		return serverFileSeparator;
	}

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

	// Moving a folder is always allowed.
	@Override
	public boolean folderCanMove(String source, String currentFolder) {
		return true;
	}
}
