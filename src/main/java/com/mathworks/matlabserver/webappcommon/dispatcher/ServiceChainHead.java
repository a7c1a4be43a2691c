/*
 * A MessageServiceChain link that forwards every call to the next link. Its two-token overload
 * spreads the compute token into the container and then calls the one-token sendMessages through
 * virtual dispatch, so a subclass's override of that method also runs on this path.
 */
package com.mathworks.matlabserver.webappcommon.dispatcher;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.message.MessageContainerUtil;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChain;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * The first link of the JSON servlet's service chain: it hands the messages on to the chain of
 * message services. The later links ({@link ServiceChainMiddle}, {@link ServiceChainTail}) each
 * wrap the link before them.
 */
public class ServiceChainHead implements MessageServiceChain {

    /**
     * The link that calls go to; every send ends in next.sendMessages with the user token and the
     * container.
     */
    private final MessageServiceChain next;

    public ServiceChainHead(MessageServiceChain next) {
        this.next = next;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer) {
        return next.sendMessages(userToken, messageContainer);
    }

    /**
     * The compute token goes to each compute message that has none of its own.
     */
    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messageContainer) {
        // The container is changed in place before it is sent.
        MessageContainerUtil.addComputeToken(messageContainer, computeToken);
        // Calls this object's own override, so ServiceChainMiddle and ServiceChainTail apply their
        // steps on this path as well.
        return sendMessages(userToken, messageContainer);
    }
}
