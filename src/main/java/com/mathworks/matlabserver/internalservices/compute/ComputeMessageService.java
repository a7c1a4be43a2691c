package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.message.MessageService;

/**
 * Interface for services that process messages in groups associated with existing compute resources.
 *
 */
public interface ComputeMessageService extends MessageService {
}
