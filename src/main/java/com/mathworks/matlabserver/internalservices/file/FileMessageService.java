package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.message.MessageService;

/**
 * Marker interface for messages related to files
 *
 */
public interface FileMessageService extends MessageService
{
}
