package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileLockDO;
import com.mathworks.matlabserver.internalservices.file.FileLockService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;

import java.util.logging.Logger;

/**
 * This class implements the functionality for the decorator pattern for locking files.
 * This means that file locking services are hooked in before this decorator could get overridden or
 * other functionality added that overrides an existing functionality without checking for locks... 
 * which would be bad. Additionally, the lock service is registered via the service registry to 
 * prevent tight coupling.
 * 
 */
public class FileServiceLockDecorator extends FileServiceAbstractDecorator {

    /**
     * This defines the logger to use to print out any interesting thing that occurs
     * while functions in this class are invoked.
     */
	private static final Logger logger = Logger.getLogger(FileServiceLockDecorator.class.getName());
	
	/**
	 * This retrieves a file lock service from the registry so that
	 * other functions in this class can use it.
	 * @return the registered file lock service.
	 */
	private FileLockService getFileLockService() {
		// The service is looked up on every call. A FileLockService must be registered, because
		// every caller uses the result without a null check.
		RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();
		return (FileLockService)serviceRegistry.getService(FileLockService.class);
	}
	
	/**
	 * This method locks the file to worker with a locking service and then opens the file through
	 * the next decorated service.
	 * @param userToken contains the user's information for authentication in the grid
	 * @param fileInfo contains various details about the file that needs to be opened
	 * @return file contents for the file
	 */
	@Override
	public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException{
		// The lock is acquired before delegating and is attached to fileInfo even when it is not
		// editable. Unlike create and update, open does not check it. If the decorated open
		// throws, the lock is not released here.
		FileLockDO fileLock = getFileLockService().lockFile(fileInfo, userToken);
		
		fileInfo.setFileLock(fileLock);
		
		return decoratedFileService.open(userToken, fileInfo);
	}
	
	/**
	 * This method will unlock a file to worker that was previously locked in by calling open(). 
	 * @param userToken contains the user's information for authentication in the grid
	 * @param fileInfo contains various details about the file that needs to be closed
	 * @return the file info of the closed file
	 * @throws MLSException
	 */
	@Override
	public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException{
		FileInfoDO result = fileInfo;
		
		FileLockDO fileLock = getFileLockService().getFileLock(fileInfo, userToken);
		
		if (fileLock == null) {
			logger.severe("Closing a file but no lock existed: " + fileInfo);
		}

		// A missing lock is only logged and the close still goes ahead. A lock held by someone
		// else skips the decorated close.
		if (fileLock != null && !fileLock.isEditable()) {
			logger.warning("Not letting any other services try to close the file. Not owned by the user: lock=" + fileLock + ", user=" + userToken);
		} else { 
			result = decoratedFileService.close(userToken, fileInfo);
		}
		
		// Unlock the file
		getFileLockService().unlockFile(result, userToken);
		
		return result;
	}
	
	/**
	 * This method creates the file  after creating a lock on the file.  
	 * If a lock already exists and is owned by this user then this method will
	 * continue and create the file. 
	 * @param userToken contains the user's information for authentication in the grid
	 * @param file contains the file and its contents
	 * @return the FileInfoDO for the created file
	 */
    @Override
	public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException {
		// Unlike update, create acquires a lock, so a created file stays locked until close
		// releases it.
		FileLockDO fileLock = getFileLockService().lockFile(file.getFileInfo(), userToken);

		FileInfoDO fileInfo = null;
		
		if (fileLock != null && !fileLock.isEditable()) {
			logger.warning("Not creating the file. Lock exists and is not owned by the user: lock=" + fileLock + ", user=" + userToken);
		} else {
			fileInfo = decoratedFileService.create(userToken, file);
		}
		
		// This is null when another user's lock blocked the create, so callers must handle a null
		// result.
		return fileInfo;
	}
	
	/**
	 * This method deletes the specified file through the decorated service
	 * without checking any lock.
	 * @param userToken contains the user's information for authentication in the grid.
	 * @param fileInfo contains the file info.
	 * @return the FileInfoDO for the deleted file.
	 */
    @Override
	public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
    	return super.delete(userToken, fileInfo);
	}
    
	/**
	 * This method deletes the specified files through the decorated service
	 * without checking any lock.
	 * @param userToken contains the user's information for authentication in the grid.
	 * @param fileInfoArray array of fileInfo for files to deleted.
	 * @return the FileInfoDO for the deleted files.
	 */
    @Override
	public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfoArray)	throws MLSException {
		return super.delete(userToken, fileInfoArray);	
	}
	
    /**
	 * This method moves the specified files through the decorated service
	 * without checking any lock.
	 * @param userToken contains the user's information for authentication in the grid.
	 * @param sourceFileInfoArray array of file info for the files to be moved.
	 * @param destinationFileInfo file info for the destination folder.
	 * @return the file info (path) of the moved files, in the order given by the array.
	 */
    @Override
    public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoArray, FileInfoDO destinationFileInfo) throws MLSException {
    	return super.move(userToken, sourceFileInfoArray, destinationFileInfo);
    }
	
    /**
	 * This method updates the file if no lock exists or if it exists
	 * and is owned by the user.
	 * @param userToken contains the user's information for authentication in the grid
	 * @param file contains the file and its contents
	 * @return the FileInfoDO for the updated file
	 */
    @Override
	public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException {
		// This only queries for a lock and never acquires one. An update with no lock goes ahead
		// after the severe log.
		FileLockDO fileLock = getFileLockService().getFileLock(file.getFileInfo(), userToken);
    	
		if (fileLock == null) {
			logger.severe("Updating a file but no lock existed: " + file.getFileInfo());
		}
	
		FileInfoDO fileInfo = file.getFileInfo();
		
		if (fileLock != null && !fileLock.isEditable()) {
			logger.warning("Not updating the file. Not owned by the user: lock=" + fileLock + ", user=" + userToken);
		} else {
			fileInfo = decoratedFileService.update(userToken, file);
		}
		
		// When the update is blocked, this returns the caller's unchanged fileInfo rather than
		// null, unlike create.
		return fileInfo;
	}
}
