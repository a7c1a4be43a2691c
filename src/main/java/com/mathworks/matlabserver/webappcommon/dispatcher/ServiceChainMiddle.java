/*
 * A chain link that, before forwarding, reads a compute token out of the container and adds it to
 * the compute messages that lack one.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageContainerUtil;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * The middle link: the compute messages of one request belong to one compute session, so the
 * first compute token found in the container is given to those compute messages that have none.
 */
public class ServiceChainMiddle extends ServiceChainHead {

    public ServiceChainMiddle(MessageServiceChain next) {
        super(next);
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer) {
        // The token is read from the container and written back into that same container, changing
        // it in place before the next link sees it.
        MessageContainerUtil.addComputeToken(messageContainer, MessageContainerUtil.getComputeToken(messageContainer));
        return super.sendMessages(userToken, messageContainer);
    }
}
