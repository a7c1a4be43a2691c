/*
 * Forwards every file service call unchanged to one target service, so a subclass can override
 * only the operations it changes and reach the next service in the chain through super. The target
 * is held in decoratedFileService, which the setter always fills with an IncrementalFileService,
 * wrapping other services in an adapter; that is what lets the two incremental methods cast it
 * without checking. With the no-argument constructor the field stays null until
 * setDecoratedFileService is called, and every forwarding method throws NullPointerException
 * before then.
 */
package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.fileservices.impl.IncrementalFileServiceAdapter;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileServiceDecorator;
import com.mathworks.matlabserver.internalservices.file.IncrementalFileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This abstract decorator class stores the service to invoke after this decorator has performed
 * its work to enforce loose coupling.
 * 
 */
public class FileServiceAbstractDecorator implements FileServiceDecorator {
	
	/**
	 * The service being decorated.
	 */
	protected FileService decoratedFileService = null; 
		
	/**
	 * This method provides the default framework for the decorator pattern.
	 */
	public FileServiceAbstractDecorator() {}
	
	
	/**
	 * Sets the FileService to be the target of this decorator.
	 * @param decoratedFileService 
	 */
	public FileServiceAbstractDecorator(FileService decoratedFileService) {
		// Goes through the setter rather than assigning the field, so a target without incremental
		// support is wrapped here too.
		setDecoratedFileService(decoratedFileService);
	}
	
	/**
	 * Sets the FileService to be the target of this decorator. Services that do not
	 * support incremental access are wrapped in an adapter.
	 * @param decoratedFileService 
	 */
	public void setDecoratedFileService(FileService decoratedFileService) {
		// A null argument fails this instanceof test, so it ends up wrapped in the adapter rather
		// than stored as null.
		if (decoratedFileService instanceof IncrementalFileService) {
			this.decoratedFileService = decoratedFileService;		
		} else {
			// Wrapping here is what keeps the casts in readIncremental and updateIncremental from
			// failing, as long as subclasses set the field only through this method.
			this.decoratedFileService = new IncrementalFileServiceAdapter(decoratedFileService);
		}
	}
	

	@Override
	public FileDO open(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.open(userToken, fileInfo);
	}

	@Override
	public FileInfoDO close(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.close(userToken, fileInfo);
	}
	
	@Override
	public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException {
		return decoratedFileService.create(userToken, file);
	}


	/**
	 * Subclasses call super.read when they do not handle a request themselves, so the call
	 * continues to the next service in the chain unchanged.
	 */
	@Override
	public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.read(userToken,fileInfo);
	}


	@Override
	public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException {
		return decoratedFileService.update(userToken,file);
	}


	@Override
	public FileInfoDO delete(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.delete(userToken,fileInfo);
	}


	@Override
	public FileInfoDO[] delete(UserTokenDO userToken, FileInfoDO[] fileInfoArray) throws MLSException {
		return decoratedFileService.delete(userToken,fileInfoArray);
	}


	@Override
	public FileInfoDO[] list(UserTokenDO userToken, FileInfoDO directory) throws MLSException {
		return decoratedFileService.list(userToken, directory);
	}


	@Override
	public FileInfoDO rename(UserTokenDO userToken, FileInfoDO originalFileInfo, FileInfoDO newFileInfo) throws MLSException {
		return decoratedFileService.rename(userToken,originalFileInfo,newFileInfo);
	}


	@Override
	public FileInfoDO[] move(UserTokenDO userToken, FileInfoDO[] sourceFileInfoArray, FileInfoDO destinationFileInfo) throws MLSException {
		return decoratedFileService.move(userToken,sourceFileInfoArray,destinationFileInfo);
	}


	@Override
	public String getServerMountPoint() {
		return decoratedFileService.getServerMountPoint();
	}
	

	@Override
	public String getServerMountPoint(UserTokenDO userToken) {
		return decoratedFileService.getServerMountPoint(userToken);
	}
	
	
	@Override
	public String getWorkerMountPoint() {
		return decoratedFileService.getWorkerMountPoint();
	}
	

	@Override
	public String getWorkerMountPoint(UserTokenDO userToken) {
		return decoratedFileService.getWorkerMountPoint(userToken);
	}

	
	/**
	 * Returns the target's stream as is; Base64Decorator, for one, reads it fully and closes it
	 * itself in a finally block.
	 */
	@Override
	public InputStream readContent(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.readContent(userToken, fileInfo);
	}


	@Override
	public FileInfoDO readInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.readInfo(userToken, fileInfo);
	}


	@Override
	public FileInfoDO updateInfo(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.updateInfo(userToken, fileInfo);
	}

	
	/**
	 * Lets a subclass write raw bytes without going through update; Base64Decorator uses this
	 * after decoding so the decoded stream reaches the target unchanged.
	 */
	@Override
	public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo, InputStream contents) throws MLSException {
		return decoratedFileService.updateContent(userToken, fileInfo, contents);
	}


	@Override
	public boolean exists(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		return decoratedFileService.exists(userToken, fileInfo);
	}
	
	/**
	 * Unlike the interface methods above, this method and updateIncremental declare no
	 * MLSException, and they reach the target only through the IncrementalFileService cast,
	 * passing the buffer, size and offset straight through.
	 */
	public void readIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
		((IncrementalFileService)decoratedFileService).readIncremental(userToken, fileInfo, data, size, offset);
	}


	/**
	 * Writes go to the same cast target, so a plain service that was wrapped in the adapter
	 * answers through the adapter's handling of incremental writes.
	 */
	public void updateIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
		((IncrementalFileService)decoratedFileService).updateIncremental(userToken, fileInfo, data, size, offset);
	}
	
}
