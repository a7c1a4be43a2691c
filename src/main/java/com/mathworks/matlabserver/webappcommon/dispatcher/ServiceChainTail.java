/*
 * A chain link that forwards and then replaces a null reply with an empty container.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * The last link: the reply always has a message container, an empty one when the links before
 * returned none.
 */
public class ServiceChainTail extends ServiceChainHead {

    public ServiceChainTail(MessageServiceChain next) {
        super(next);
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer) {
        MessageContainerDO response = super.sendMessages(userToken, messageContainer);
        // Example: when the next link returns null this returns a new MessageContainerDO, so
        // callers can read the reply without a null check.
        return response != null ? response : new MessageContainerDO();
    }
}
