/*
 * Declares no members of its own beyond those MessageService provides.
 */
package com.mathworks.matlabserver.internalservices.feedback;

import com.mathworks.matlabserver.internalservices.message.MessageService;

public interface FeedbackService extends MessageService {
}
