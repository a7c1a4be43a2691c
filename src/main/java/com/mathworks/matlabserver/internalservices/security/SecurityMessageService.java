package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceNoAuth;

/**
 * Authenticate web service messages.
 *
 */
public interface SecurityMessageService extends MessageServiceNoAuth, MessageService {
}
