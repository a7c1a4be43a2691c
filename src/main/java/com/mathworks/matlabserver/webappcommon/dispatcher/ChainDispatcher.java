/*
 * A MessageGateway that sends both kinds of call the same way: the public path delegates to the
 * session path, which hands the container to the chain with a token for the local user.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;

/**
 * Dispatches both publicly accessible and session calls through one service chain, with the
 * current user's token: the connector serves a single user and has no separate login service.
 */
public class ChainDispatcher extends MessageGateway {

    public ChainDispatcher(MessageServiceChain chain) {
        super(chain);
    }

    @Override
    protected MessageContainerDO sendSecureMessages(MessageContainerDO messageContainer) {
        // Public calls get no separate treatment; they take the session path, token included.
        return sendMessages2(messageContainer);
    }

    @Override
    protected MessageContainerDO sendMessages2(MessageContainerDO messageContainer) {
        // The token is built fresh for each call from the process's user name.
        return getMessageService().sendMessages(DispatchUtils.getUserToken(), messageContainer);
    }
}
