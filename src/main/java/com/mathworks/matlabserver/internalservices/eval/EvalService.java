package com.mathworks.matlabserver.internalservices.eval;

import com.mathworks.matlabserver.internalservices.message.MessageService;

/**
 * Message service that evaluates code.
 */
public interface EvalService extends MessageService {
}
