/*
 * Converts between worker filenames and URI-encoded WebDAV server filenames. Server names are
 * decoded after the base strips the server root, and encoded after the base builds the server
 * path. The defaults use '/' on the server and the platform separator on the worker.
 */
package com.mathworks.matlabserver.fileservices.util;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class FilenameConverterWebdavImpl extends FilenameConverterBase
{
    private static final Logger logger = Logger.getLogger(FilenameConverterWebdavImpl.class.getName());

    public FilenameConverterWebdavImpl(String serverMountPoint, String workerMountPoint) {
        this(serverMountPoint, workerMountPoint, "/", File.separator);
    }

    public FilenameConverterWebdavImpl(String serverMountPoint, String workerMountPoint,
									String serverFileSeparator, String workerFileSeparator) {
        super(serverMountPoint, workerMountPoint, serverFileSeparator, workerFileSeparator);
    }

	/* 
	 * Server filenames are uri encoded; they are decoded here
	 * after the server-specific part has been removed.
	 */
	@Override
	protected String unMapFromServer(final UserTokenDO userToken, String filename){
		filename = super.unMapFromServer(userToken, filename); // fully-qualified server filename that is root-mounted unix style
		// Decoding after the strip means the root is matched against the name as received.
		filename = FileUtils.ufsUriDecode(filename); // fully-qualfied webdav style filename that is root-mounted unix style
		return filename;
	}

	@Override
	protected String mapToServer(final UserTokenDO userToken, String filename){
		filename = super.mapToServer(userToken, filename);
		try{
			// The directory part is encoded as a path, and the last segment, which keeps its
			// leading separator, is encoded as a query component.
			final int sepIndex = filename.lastIndexOf(getServerFileSeparator());
			String path = filename.substring(0, sepIndex);
			String name = filename.substring(sepIndex);

			path = URIUtil.encodePath(path);
			name = URIUtil.encodeQuery(name);
			filename = path + name;
		}
		catch(URIException e){
			// On failure the unencoded name from the base is returned, as the reassignment is
			// skipped.
			logger.log(Level.SEVERE, "Error encoding filename", e);
		}
		return filename;
	}
}
