package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.message.MessageService;

/**
 * Provides session message services.
 * 
 */
public interface SessionService extends MessageService {
}
