package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerExtended;
import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerInterface;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIClientMessageManager;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.faults.FaultUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.ClearFileCacheRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CloseFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CloseFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.CreateFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.CreateFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.DeleteFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.DeleteFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.DeleteMultipleFilesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.DeleteMultipleFilesResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.DisplayVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.DisplayVersionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileMessageService;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.ListVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.ListVersionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenOrCreateFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenOrCreateFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.ReadFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.ReadFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.RenameFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.RenameFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.SetActiveVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.SetActiveVersionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.UpdateFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.UpdateFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.VersionService;
import com.mathworks.matlabserver.internalservices.message.MLSResponseMessage;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles processing of a file API message when it is received from a client.
 * 
 * This class essentially acts as a "router" for the messages being processed.
 */
public class FileMessageServiceImpl implements FileMessageService {

    /**
     * Singleton logger instance shared amongst all instances of this class.
     */
    private final static Logger logger = Logger.getLogger(FileMessageServiceImpl.class
            .getName());

    /**
     * @see com.mathworks.matlabserver.internalservices.file.FileMessageService#sendMessages
     */
    @Override
    public MessageContainerDO sendMessages(final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {
        // Services are looked up on every call. A lookup failure ends the whole call before any
        // message has been consumed.
        try {
            final RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();
            final FileService fileService =
                    (FileService) serviceRegistry.getService(FileService.class);
            final VersionService versionService =
                    (VersionService) serviceRegistry.getService(VersionService.class);

            // Order matters. Open-or-create runs before plain open and create, and close runs
            // after update, so a container holding several kinds of request is applied in that
            // order. Versioning runs after close. The cache clear runs last so it follows every
            // file change made in the same call.
            handleOpenOrCreateFile(fileService, userToken, messageContainer);
            handleOpenFile(fileService, userToken, messageContainer);
            handleCreateFile(fileService, userToken, messageContainer);
            handleReadFile(fileService, userToken, messageContainer);
            handleUpdateFile(fileService, userToken, messageContainer);
            handleDeleteFile(fileService, userToken, messageContainer);
            handleDeleteMultipleFiles(fileService, userToken, messageContainer);
            handleMoveMultipleFiles(fileService, userToken, messageContainer);
            handleRenameFiles(fileService, userToken, messageContainer);
            handleCloseFiles(fileService, userToken, messageContainer);
            handleFileVersioning(fileService, versionService, userToken, messageContainer);

            // This cache clear is outside any per-message catch. An exception from the RMI send
            // ends the whole call, even though responses have already been added for the earlier
            // requests.
            handleClearFileCache(messageContainer);
            return messageContainer;
        } catch (final MLSException mlse) {
            // Per-message MLSExceptions are caught inside the handlers and become response faults.
            // Only failures outside that, such as service lookup or the final cache clear, reach
            // here. Since this method declares no throws clause, MLSException must be unchecked.
            logger.log(Level.INFO, "MLSException bubbling up... " + mlse);
            throw mlse;
        } catch (final Exception e) {
            // Any other exception, including a runtime error thrown by a handler outside its
            // MLSException catch, is wrapped so callers only ever see MLSException.
            throw new MLSException(e);
        }
    }

    /**
     * Processes the messages; the compute token is not used.
     * 
     * @param userToken
     *            user authentication information to use for service calls.
     * @param messageContainer
     *            container holding all requested messages to process.
     * @param computeToken
     *            compute token, ignored.
     * @return container holding resulting messages.
     */
    @Override
    public MessageContainerDO sendMessages(final UserTokenDO userToken,
            final ComputeTokenDO computeToken, final MessageContainerDO messageContainer) {

        // The compute token is dropped. Both overloads behave identically.
        return sendMessages(userToken, messageContainer);
    }

    /**
     * Common clean up and re-use method for setting faults on responses.
     * 
     * @param response
     *            the response to set the fault on
     * @param exception
     *            the exception containing the data for the fault
     */
    private void setResponseFault(final MLSResponseMessage response, final MLSException exception) {
        // Every request failure is logged at WARNING with its stack trace. The expected open
        // failure in open-or-create is not passed here, so it is not logged.
        logger.log(Level.WARNING, exception.getMessage(), exception);
        response.setFault(FaultUtils.convert(exception));
    }

    /********************************
     * HANDLE OPERATIONS BELOW.
     * 
     ********************************/

    /**
     * Handle openOrCreate file method
     * 
     * @param fileService
     * @param userToken
     * @param messageContainer
     */
    private void handleOpenOrCreateFile(final FileService fileService,
            final UserTokenDO userToken, final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<OpenOrCreateFileRequestMessageDO> openOrCreateList =
                messageContainer.getMessages(OpenOrCreateFileRequestMessageDO.class);

        // Process each message
        for (final OpenOrCreateFileRequestMessageDO openOrCreateFile : openOrCreateList) {
            // Requests without file info are skipped and left unconsumed in the container, and
            // they get no response.
            if (openOrCreateFile == null || openOrCreateFile.getFileInfo() == null) {
                continue;
            }

            // A request is consumed only after it passes the null checks above. The same pattern
            // holds in every handler below.
            messageContainer.consumeMessage(OpenOrCreateFileRequestMessageDO.class);

            final OpenOrCreateFileResponseMessageDO openOrCreateFileResponse =
                    new OpenOrCreateFileResponseMessageDO();

            // The response carries the request's uuid so the client can pair it with its request.
            openOrCreateFileResponse.setUuid(openOrCreateFile.getUuid());

            // This stays null if open fails for any reason other than an IO error, so that
            // response has a fault and no file.
            FileDO file = null;

            // An open failure with fault code "FileService.IOError" is treated as "file does not
            // exist" and falls through to create. Any other fault code is returned as a fault.
            // getFaultCode() must be non-null here. Otherwise equals throws out of this handler
            // and ends the whole call.
            try {
                // try the open first
                file = fileService.open(userToken, openOrCreateFile.getFileInfo());

            } catch (final MLSException openException) {

                // check if this was an IO Error
                if (openException.getFaultCode().equals("FileService.IOError")) {

                    // could not open so try to create this file
                    file = new FileDO();
                    // The new file gets the requested file info and empty content.
                    file.setFileInfo(openOrCreateFile.getFileInfo());

                    // set content to empty string
                    file.setContent("");

                    try {
                        // create the file
                        final FileInfoDO fileInfo = fileService.create(userToken, file);
                        // The service-returned info replaces the requested info, so the response
                        // reflects what was actually created.
                        file.setFileInfo(fileInfo);

                    } catch (final MLSException createException) {
                        // If create fails, the response still carries the partly built FileDO,
                        // with the requested info and empty content, together with the fault.
                        setResponseFault(openOrCreateFileResponse, createException);
                    }

                } else {
                    // open failed for some other reason
                    setResponseFault(openOrCreateFileResponse, openException);
                }
            }

            // On success this is either the opened file or the newly created one. The response
            // does not say which.
            openOrCreateFileResponse.setFile(file);

            messageContainer.addMessage(OpenOrCreateFileResponseMessageDO.class,
                    openOrCreateFileResponse);
        }
    }

    /**
     * Handle open file method
     * 
     * @param fileService
     * @param userToken
     * @param messageContainer
     */
    private void handleOpenFile(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<OpenFileRequestMessageDO> openList =
                messageContainer.getMessages(OpenFileRequestMessageDO.class);

        for (final OpenFileRequestMessageDO openFile : openList) {
            if (openFile == null || openFile.getFileInfo() == null) {
                continue;
            }

            messageContainer.consumeMessage(OpenFileRequestMessageDO.class);

            final OpenFileResponseMessageDO openFileResponse = new OpenFileResponseMessageDO();

            openFileResponse.setUuid(openFile.getUuid());

            try {

                // Only one service call is made here. Either the file or a fault is set on the
                // response, never both.
                final FileDO file = fileService.open(userToken, openFile.getFileInfo());
                openFileResponse.setFile(file);

            } catch (final MLSException e) {
                setResponseFault(openFileResponse, e);
            }

            messageContainer.addMessage(OpenFileResponseMessageDO.class, openFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all create file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleCreateFile(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<CreateFileRequestMessageDO> openList =
                messageContainer.getMessages(CreateFileRequestMessageDO.class);

        for (final CreateFileRequestMessageDO createFile : openList) {
            // Requests without a FileDO are skipped, left unconsumed, and get no response.
            if (createFile == null || createFile.getFile() == null) {
                continue;
            }

            messageContainer.consumeMessage(CreateFileRequestMessageDO.class);

            final CreateFileResponseMessageDO createFileResponse =
                    new CreateFileResponseMessageDO();
            createFileResponse.setUuid(createFile.getUuid());

            // file.getFileInfo() is not null-checked. A null there is passed straight to the
            // service.
            try {
                final FileDO file = createFile.getFile();
                FileInfoDO fileInfo;

                // check if create is updateIfExists
                if (createFile.isUpdateIfExists() && fileService.exists(userToken, file.getFileInfo())) {
                    // exists is only queried when isUpdateIfExists is set, because of the
                    // short-circuiting &&. With the flag clear, create is called even if the file
                    // already exists.
                    fileInfo = fileService.update(userToken, file);
                } else {
                    fileInfo = fileService.create(userToken, file);
                }

                // The response carries only the resulting FileInfoDO, not the content.
                createFileResponse.setFileInfo(fileInfo);

            } catch (final MLSException e) {
                setResponseFault(createFileResponse, e);
            }

            messageContainer.addMessage(CreateFileResponseMessageDO.class, createFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all read file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleReadFile(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // get all readFile message requests from the container and process for each
        final Collection<ReadFileRequestMessageDO> readList =
                messageContainer.getMessages(ReadFileRequestMessageDO.class);

        // Each update request is handled independently. A failure on one does not stop the others.
        for (final ReadFileRequestMessageDO readFile : readList) {

            // only process messages w/ the required fileInfo
            if (readFile == null || readFile.getFileInfo() == null) {
                continue;
            }

            // remove this message from the collection
            messageContainer.consumeMessage(ReadFileRequestMessageDO.class);

            // initialize the response and pass in the associated uuid
            final ReadFileResponseMessageDO readFileResponse = new ReadFileResponseMessageDO();
            readFileResponse.setUuid(readFile.getUuid());

            try {

                // try to read the file
                final FileDO file = fileService.read(userToken, readFile.getFileInfo());

                // set the file object
                readFileResponse.setFile(file);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(readFileResponse, e);
            }

            // add the response to the container
            messageContainer.addMessage(ReadFileResponseMessageDO.class, readFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all update file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleUpdateFile(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // get all updateFile message requests from the container and process for each
        final Collection<UpdateFileRequestMessageDO> updateList =
                messageContainer.getMessages(UpdateFileRequestMessageDO.class);

        for (final UpdateFileRequestMessageDO updateFile : updateList) {

            // only process messages w/ the required file
            if (updateFile == null || updateFile.getFile() == null) {
                continue;
            }

            // remove this message from the collection
            messageContainer.consumeMessage(UpdateFileRequestMessageDO.class);

            // initialize the response and pass in the associated uuid
            final UpdateFileResponseMessageDO updateFileResponse = new UpdateFileResponseMessageDO();
            updateFileResponse.setUuid(updateFile.getUuid());

            try {
                // The whole FileDO, including content, is passed to update. Only the returned info
                // goes back in the response.
                final FileDO file = updateFile.getFile();

                // update the file
                final FileInfoDO fileInfo = fileService.update(userToken, file);
                updateFileResponse.setFileInfo(fileInfo);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(updateFileResponse, e);
            }

            // add the response to the container
            messageContainer.addMessage(UpdateFileResponseMessageDO.class, updateFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all delete file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void
            handleDeleteFile(final FileService fileService, final UserTokenDO userToken,
                    final MessageContainerDO messageContainer) {

        // get all deleteFile message requests from the container and process for each
        final Collection<DeleteFileRequestMessageDO> deleteList =
                messageContainer.getMessages(DeleteFileRequestMessageDO.class);

        for (final DeleteFileRequestMessageDO deleteFile : deleteList) {

            // only process messages w/ the required file
            if (deleteFile == null || deleteFile.getFileInfo() == null) {
                continue;
            }

            // remove this message from the collection
            messageContainer.consumeMessage(DeleteFileRequestMessageDO.class);

            // initialize the response and pass in the associated uuid
            final DeleteFileResponseMessageDO deleteFileResponse =
                    new DeleteFileResponseMessageDO();
            deleteFileResponse.setUuid(deleteFile.getUuid());

            try {
                // The response carries the info returned by the service, not the request's info.
                final FileInfoDO fileInfo = deleteFile.getFileInfo();

                // delete the file
                final FileInfoDO fileInfoReturn = fileService.delete(userToken, fileInfo);

                deleteFileResponse.setFileInfo(fileInfoReturn);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(deleteFileResponse, e);
            }

            // add the response to the container
            messageContainer.addMessage(DeleteFileResponseMessageDO.class, deleteFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all delete multiple file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleDeleteMultipleFiles(final FileService fileService,
            final UserTokenDO userToken, final MessageContainerDO messageContainer) {

        // get deleteMultipleFiles message request from the container if it exists and process
        final DeleteMultipleFilesRequestMessageDO deleteMultipleFiles =
                messageContainer.getMessage(DeleteMultipleFilesRequestMessageDO.class);

        // only process if a message exists and has data
        if (deleteMultipleFiles == null || deleteMultipleFiles.getFileInfoArray() == null
                || deleteMultipleFiles.getFileInfoArray().length <= 0) {
            // Only a single delete-multiple request is handled per call, through getMessage. A
            // missing, null or empty array skips it and leaves it unconsumed. For example, a
            // request with 0 entries gets no response.
            return;
        }

        // remove this message from the collection
        messageContainer.consumeMessage(DeleteMultipleFilesRequestMessageDO.class);

        // initialize the response and pass in the associated uuid
        final DeleteMultipleFilesResponseMessageDO deleteMultipleFileResponse =
                new DeleteMultipleFilesResponseMessageDO();

        deleteMultipleFileResponse.setUuid(deleteMultipleFiles.getUuid());

        // All files go to the service in one call. One MLSException faults the whole response, and
        // no per-file result is returned.
        try {
            // delete the files
            final FileInfoDO[] fileInfoReturnArray =
                    fileService.delete(userToken, deleteMultipleFiles.getFileInfoArray());

            deleteMultipleFileResponse.setFileInfoArray(fileInfoReturnArray);

        } catch (final MLSException e) {

            // update response object with exception data
            setResponseFault(deleteMultipleFileResponse, e);
        }

        // add the response to the container
        messageContainer.addMessage(DeleteMultipleFilesResponseMessageDO.class,
                deleteMultipleFileResponse);

    }

    /**
     * Handles retrieving and processing all move multiple file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleMoveMultipleFiles(final FileService fileService,
            final UserTokenDO userToken, final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<MoveMultipleFilesRequestMessageDO> moveList =
                messageContainer.getMessages(MoveMultipleFilesRequestMessageDO.class);

        // Process each message
        for (final MoveMultipleFilesRequestMessageDO moveMultipleFiles : moveList) {
            // Unlike delete-multiple, every move request in the container is processed. Empty or
            // null arrays are skipped and left unconsumed.
            if ((moveMultipleFiles == null) || (moveMultipleFiles.getFileInfoArray() == null)
                    || (moveMultipleFiles.getFileInfoArray().length <= 0)) {
                continue;
            }

            messageContainer.consumeMessage(MoveMultipleFilesRequestMessageDO.class);

            final MoveMultipleFilesResponseMessageDO moveMultipleFilesResponseMessage =
                    new MoveMultipleFilesResponseMessageDO();

            moveMultipleFilesResponseMessage.setUuid(moveMultipleFiles.getUuid());

            try {
                // attempt to move the files
                final FileInfoDO[] fileInfoResponse =
                        fileService.move(userToken, moveMultipleFiles.getFileInfoArray(),
                                moveMultipleFiles.getDestDir());

                // The source array is echoed back alongside the results, and only on success, so a
                // faulted response carries neither array.
                moveMultipleFilesResponseMessage.setFileInfoArray(fileInfoResponse);

                // add the src files too
                moveMultipleFilesResponseMessage.setSrcFileInfoArray(moveMultipleFiles
                        .getFileInfoArray());

                // set the uuid on the response message
                moveMultipleFilesResponseMessage.setUuid(moveMultipleFiles.getUuid());

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(moveMultipleFilesResponseMessage, e);
            }

            messageContainer.addMessage(MoveMultipleFilesResponseMessageDO.class,
                    moveMultipleFilesResponseMessage);
        }
    }

    /**
     * Handles retrieving and processing all rename file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleRenameFiles(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<RenameFileRequestMessageDO> renameList =
                messageContainer.getMessages(RenameFileRequestMessageDO.class);

        // Process each message
        for (final RenameFileRequestMessageDO renameFile : renameList) {
            // Both the original and the new file info are required. If either is missing, the
            // request is skipped without a response.
            if ((renameFile == null) || (renameFile.getNewFileInfo() == null)
                    || (renameFile.getOriginalFileInfo() == null)) {
                continue;
            }

            messageContainer.consumeMessage(RenameFileRequestMessageDO.class);

            final RenameFileResponseMessageDO renameFileResponse =
                    new RenameFileResponseMessageDO();

            renameFileResponse.setUuid(renameFile.getUuid());

            try {

                // process request
                final FileInfoDO newFileInfo =
                        fileService.rename(userToken, renameFile.getOriginalFileInfo(),
                                renameFile.getNewFileInfo());

                // Only the new file info is returned. The original is not echoed back.
                renameFileResponse.setNewFileInfo(newFileInfo);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(renameFileResponse, e);
            }

            messageContainer.addMessage(RenameFileResponseMessageDO.class, renameFileResponse);
        }
    }

    /**
     * Handles retrieving and processing all close file messages in a message container.
     * 
     * @param fileService
     *            the implementation of the service used to process the files
     * @param userToken
     *            the authentication information of the user making the file API call
     * @param messageContainer
     *            container holding all messages to process
     */
    private void handleCloseFiles(final FileService fileService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // Retrieve all messages of this type
        final Collection<CloseFileRequestMessageDO> closeList =
                messageContainer.getMessages(CloseFileRequestMessageDO.class);

        // Process each message
        for (final CloseFileRequestMessageDO closeFile : closeList) {
            if ((closeFile == null) || (closeFile.getFile() == null)) {
                continue;
            }

            messageContainer.consumeMessage(CloseFileRequestMessageDO.class);

            final CloseFileResponseMessageDO closeFileResponse = new CloseFileResponseMessageDO();

            closeFileResponse.setUuid(closeFile.getUuid());

            try {

                final FileDO file = closeFile.getFile();

                // This defaults to the request's own info, which is what gets closed when no
                // update is requested.
                FileInfoDO fileInfo = file.getFileInfo();

                // When isUpdateFile is set, the content is written first, and close uses the info
                // returned by update. If update fails, close is skipped because both share this
                // try block.
                if (closeFile.isUpdateFile()) {
                    // first do an update then a close
                    fileInfo = fileService.update(userToken, file);
                }

                // process request
                fileInfo = fileService.close(userToken, fileInfo);

                // set the resulting fileInfo
                closeFileResponse.setFileInfo(fileInfo);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(closeFileResponse, e);
            }

            messageContainer.addMessage(CloseFileResponseMessageDO.class, closeFileResponse);
        }
    }

    /**
     * Helper method to process all file versioning requests.
     * 
     * @param fileService
     *            the implementation of the service used to process the files.
     * @param versionService
     *            the implementation of the service used to process the versioning requests.
     * @param userToken
     *            the id information to use in order to process the version requests.
     * @param messageContainer
     *            the container holding the messages to be processed.
     */
    private void handleFileVersioning(final FileService fileService,
            final VersionService versionService, final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        // process any ListVersionRequest messages
        final ListVersionRequestMessageDO listVersionRequest =
                messageContainer.getMessage(ListVersionRequestMessageDO.class);

        // Each versioning request type is handled at most once per call, through getMessage. A
        // request without file info is skipped and left unconsumed.
        if (listVersionRequest != null && listVersionRequest.getFileInfo() != null) {
            messageContainer.consumeMessage(ListVersionRequestMessageDO.class);
            final ListVersionResponseMessageDO listVersionResponse =
                    new ListVersionResponseMessageDO();
            listVersionResponse.setUuid(listVersionRequest.getUuid());
            try {
                final FileInfoDO fileInfo = listVersionRequest.getFileInfo();
                // The version history comes back as an array of FileInfoDO, one per version, with
                // no content.
                final FileInfoDO[] versions = versionService.getVersionHistory(userToken, fileInfo);
                listVersionResponse.setFileInfoList(versions);
            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(listVersionResponse, e);
            }
            messageContainer.addMessage(ListVersionResponseMessageDO.class, listVersionResponse);
        }

        // process any SetActiveVersionRequest messages
        final SetActiveVersionRequestMessageDO setActiveVersionRequest =
                messageContainer.getMessage(SetActiveVersionRequestMessageDO.class);

        // Restore, cache clear and read run in sequence within one try block. A fault in the cache
        // clear or the read is reported even though the restore has already taken effect.
        if (setActiveVersionRequest != null && setActiveVersionRequest.getFileInfo() != null) {
            messageContainer.consumeMessage(SetActiveVersionRequestMessageDO.class);
            final SetActiveVersionResponseMessageDO setActiveVersionResponse =
                    new SetActiveVersionResponseMessageDO();
            setActiveVersionResponse.setUuid(setActiveVersionRequest.getUuid());
            try {
                final FileInfoDO fileInfo = setActiveVersionRequest.getFileInfo();
                // The info returned by restore, not the request's info, is used for the read
                // below.
                final FileInfoDO response = versionService.restoreVersion(userToken, fileInfo);

                // clear file caches via RMI
                final ClearFileCacheRequestMessageDO clearFile =
                        new ClearFileCacheRequestMessageDO();
                // A fresh, empty clear request is sent. The cache clear runs before the read, so
                // the read happens only after the caches have been cleared following the restore.
                // A non-MLSException from the RMI send escapes this catch and ends the whole call.
                clearFileCache(clearFile);

                // read the restored file so its contents are returned in the response
                final FileDO file = fileService.read(userToken, response);
                // The response carries the restored content, so the client does not need a
                // separate read.
                setActiveVersionResponse.setFile(file);

            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(setActiveVersionResponse, e);
            }
            messageContainer.addMessage(SetActiveVersionResponseMessageDO.class,
                    setActiveVersionResponse);
        }

        // process any DisplayVersionRequest messages
        final DisplayVersionRequestMessageDO displayVersionRequest =
                messageContainer.getMessage(DisplayVersionRequestMessageDO.class);

        if (displayVersionRequest != null && displayVersionRequest.getFileInfo() != null) {
            messageContainer.consumeMessage(DisplayVersionRequestMessageDO.class);
            final DisplayVersionResponseMessageDO displayVersionResponse =
                    new DisplayVersionResponseMessageDO();
            displayVersionResponse.setUuid(displayVersionRequest.getUuid());
            try {
                final FileInfoDO fileInfo = displayVersionRequest.getFileInfo();
                // This reads the requested version's content without making it active, unlike
                // set-active.
                final FileDO file = versionService.readVersion(userToken, fileInfo);
                displayVersionResponse.setFile(file);
            } catch (final MLSException e) {
                // update response object with exception data
                setResponseFault(displayVersionResponse, e);
            }
            messageContainer.addMessage(DisplayVersionResponseMessageDO.class, displayVersionResponse);
        }
    }

    /**
     * Helper method to determine whether a clear file request message requires handling.
     * 
     * @param messageContainer
     *            the messages to be processed.
     */
    private void handleClearFileCache(final MessageContainerDO messageContainer) {

        // clear file caches via RMI if necessary
        final ClearFileCacheRequestMessageDO clearFile =
                messageContainer.getMessage(ClearFileCacheRequestMessageDO.class);

        // Only one clear request is handled per call. The client's own request object is forwarded
        // as-is.
        if (clearFile != null) {
            messageContainer.consumeMessage(ClearFileCacheRequestMessageDO.class);
            clearFileCache(clearFile);
        }
    }

    /**
     * Helper method to handle the (RMI) processing of a clear file cache request.
     * 
     * @param clearFile
     *            the clear file cache request to be processed.
     */
    private void clearFileCache(final ClearFileCacheRequestMessageDO clearFile) {

        // The config is read on every call, so changes to the port or lookup name apply to the
        // next clear.
        final MatlabServerConfigBean bean = MatlabServerConfigFactory.getConfig();
        final int registryPort = bean.getRMILocalRegistryPort();
        final String lookupName = bean.getRMILocalFileSystemName();

        // A new registry manager and client are created for every clear. Nothing is cached between
        // calls.
        final RMIRegistryManagerInterface rmiManager =
                RMIRegistryManagerExtended.getRMIRegistryManagerForLocalhost(registryPort);
        final RMIClientMessageManager rmiMessageClient =
                new RMIClientMessageManager(rmiManager, lookupName);

        // The request is sent in a container of its own, so none of the caller's messages go over
        // RMI.
        final MessageContainerDO messageContainerFileSystem = new MessageContainerDO();
        messageContainerFileSystem.addMessage(ClearFileCacheRequestMessageDO.class, clearFile);
        // The returned container is discarded. Only an exception from this send signals failure.
        rmiMessageClient.sendMessages(messageContainerFileSystem);
    }
}
