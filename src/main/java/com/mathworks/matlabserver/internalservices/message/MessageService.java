/*
 * Entry point for message-based services: it takes a user token and a container of request
 * messages and returns a container of responses. The second overload also passes a compute token.
 * MessageServiceChainImpl passes each service's returned container on to the next service.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * Interface of the generic message based service implementation
 */
public interface MessageService {

    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer);

    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messageContainer);

}
