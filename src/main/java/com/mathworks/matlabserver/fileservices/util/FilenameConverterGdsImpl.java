/*
 * Maps filenames between worker and server while treating paths under the MATLAB root separately.
 * Names under that root are only checked to stay inside it and keep their form apart from
 * separators. All other names go through the base validation and are moved onto the user's worker
 * mount or reduced to a server path rooted at the server separator. The conversion overrides skip
 * the base un-mapping step, so mapToServer and mapToWorker themselves strip mount points and user
 * names.
 */
package com.mathworks.matlabserver.fileservices.util;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class FilenameConverterGdsImpl extends FilenameConverterBase
{
    private final String unMappedMatlabRoot;

    public FilenameConverterGdsImpl(String serverMountPoint, String workerMountPoint, String matlabRoot) {
        this(serverMountPoint, workerMountPoint, matlabRoot, "/", File.separator);
    }

    public FilenameConverterGdsImpl(String serverMountPoint, String workerMountPoint, String matlabRoot,
									String serverFileSeparator, String workerFileSeparator) {
        super(serverMountPoint, workerMountPoint, serverFileSeparator, workerFileSeparator);
        // Stored in internal form, e.g. 'opt/matlab' becomes '/opt/matlab', and compared by prefix
        // in isMatlabToolboxFile and staysInMatlabRoot.
        unMappedMatlabRoot = translateFilenameToInternalForm(matlabRoot);
    }

    @Override
    protected void validateFileName(final UserTokenDO userToken, String filename) throws MLSException {
        // Toolbox paths may use '..' as long as they end inside the root:
        // '/opt/matlab/toolbox/../bin' passes, while '/opt/matlab/../etc' is rejected.
        if (!isMatlabToolboxFile(filename)) {
            super.validateFileName(userToken, filename);
        }
        else if (!staysInMatlabRoot(filename)) {
            throw new MLSException("FileService.IOError", "Illegal file access attempt by user: " + userToken.getName() + " trying to get at file: " + filename);
        }
    }

    private boolean staysInMatlabRoot(final String filename) {
        final String normalizedFileName = FilenameUtils.normalize(filename);
        if (normalizedFileName == null) {
            return false;
        }
        final String unixFileName = FilenameUtils.separatorsToUnix(normalizedFileName);
        return isWithinRoot(unixFileName, unMappedMatlabRoot)
                || isWithinRoot(unixFileName, FilenameUtils.separatorsToUnix(getWorkerFileSeparator() + unMappedMatlabRoot));
    }

    private static boolean isWithinRoot(final String path, final String root) {
        // Requires a separator after the root, so '/opt/matlab2/x' is not inside '/opt/matlab'.
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }

    // internal to actual for worker
    // -- no conversion to lower case due to unix/linux sensitivity to filename casing
    @Override
	protected String mapToWorker(final UserTokenDO userToken, String filename) {
		// With worker mount '/w', separator '/' and user u1, '/u1/a.m' loses '/u1' and becomes
		// '/w/u1/a.m', while 'docs/a.m' gains a separator and becomes '/w/u1/docs/a.m'.
		if (!isMatlabToolboxFile(filename)) {
            // for workers, strip the user name if already present
            final String userId = userToken.getName();
            if(filename.startsWith(userId)){
                filename = filename.substring(userId.length());
            }
            if(filename.startsWith(getServerFileSeparator() + userId)){
                filename = filename.substring(userId.length() + getServerFileSeparator().length());
            }
            
            // Replace internal form separator with worker file separator
			filename = filename.replace("/", getWorkerFileSeparator());
			
            // prepend the user's worker mount point
            String workerMountPoint = getWorkerMountPoint(userToken);
            // An empty remainder maps to the user's mount point itself.
            if(!filename.isEmpty() && !filename.startsWith(getWorkerFileSeparator())){
                workerMountPoint = workerMountPoint + (workerMountPoint.endsWith(getWorkerFileSeparator()) ? "" : getWorkerFileSeparator());
            }
            filename = workerMountPoint + filename;

            // for clients, strip off trailing slash to allow matlab clients to work properly (when it exists)
            filename = filename.endsWith(getWorkerFileSeparator()) ? filename.substring(0, filename.length() - getWorkerFileSeparator().length()) : filename;
		}
        else{
            // Toolbox paths get no mount point, only the worker separator.
            filename = filename.replace("/", getWorkerFileSeparator());
        }
        // Remove all trailing separators unless the filename is just the separator
        while(!filename.equals(getWorkerFileSeparator()) && filename.endsWith(getWorkerFileSeparator())){
            // Repeated so every trailing separator goes, e.g. 'a//' becomes 'a', while a lone
            // separator stays as root.
            filename = filename.substring(0, filename.length() - getWorkerFileSeparator().length());
        }
		return filename;

    }

	// internal to actual for server
    // -- no conversion to lower case due to unix/linux sensitivity to filename casing
    @Override
	protected String mapToServer(final UserTokenDO userToken, String filename) {
        final String workerFileSeparator = getWorkerFileSeparator();
        final String serverFileSeparator = getServerFileSeparator();
        if(!isMatlabToolboxFile(filename)){
            // Ensure that path starts with filesep
            if (!filename.startsWith(workerFileSeparator)) {
                // A leading separator is needed for the mount point prefix below to match.
                filename = workerFileSeparator + filename;
            }
            // With worker mount '/w/' and user u1, '/w/u1/a.m' becomes 'u1/a.m' here, then '/a.m'
            // once the user name is stripped.
            if(filename.startsWith(getWorkerMountPoint())) {
                filename = filename.substring(getWorkerMountPoint().length());
            }
            filename = filename.replace(workerFileSeparator, serverFileSeparator);
            // for workers, remove the user name if present
            if (filename.startsWith(userToken.getName())) {
                filename = filename.substring(userToken.getName().length());
            }
            if (filename.startsWith(serverFileSeparator + userToken.getName())) {
                filename = filename.substring(serverFileSeparator.length() + userToken.getName().length());
            }
            // A remainder left relative is rooted at the server separator.
            if (!filename.startsWith(serverFileSeparator)) {
                filename = serverFileSeparator + filename;
            }
        }

        // Remove last separator character.
        if(!(filename.equals(getServerFileSeparator()))){
            // The lone server separator is kept as root.
            if(filename.endsWith(serverFileSeparator)){
                filename = filename.substring(0, filename.length() - serverFileSeparator.length());
            }
        }

        return filename;
    }

    private boolean isMatlabToolboxFile(final String filename) {
        // Matches by raw prefix, with or without a leading worker separator.
        return filename.startsWith(unMappedMatlabRoot) || filename.startsWith(getWorkerFileSeparator() + unMappedMatlabRoot);
    }

    @Override
    public String convertFilenameFromWorkerToServer(final UserTokenDO userToken, final String filename ) {
        // Validation runs on the worker name as given, before any mount point is removed.
        validateFileName(userToken, filename);
		String remapped = mapToServer(userToken, filename);
		return remapped;
    }

    @Override
    public String convertFilenameFromServerToWorker(final UserTokenDO userToken, final String filename) {
        // mapToWorker strips the user name that a server name may carry.
        validateFileName(userToken, filename);
        String remapped = mapToWorker(userToken, filename);
        return remapped;
    }
}
