package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.message.MessageService;

/**
 * Message service that runs requests on a compute resource (a worker). MessageServiceChainImpl
 * expects it after the session and sharing services.
 */
public interface ComputeService extends MessageService {
}
