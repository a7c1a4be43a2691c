/*
 * Both overloads forward to the one MessageService given at construction and return its container
 * unchanged, with no state of their own. Exceptions thrown by that service propagate out of the
 * call.
 */
package com.mathworks.matlabserver.common.transport.rmi.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * The server side of the RMI boundary: the remote object that {@link RMIClientMessageService} and
 * {@link RMIClientMessageManager} look up. It hands each message container on to a message
 * service of this process (e.g. the message service chain) and returns its answer. Export it and
 * bind it with an RMI server manager.
 */
public class RMIServerMessageService implements MessageServiceExtendedRemote {

    private final MessageService messageService;

    public RMIServerMessageService(MessageService messageService) {
        this.messageService = messageService;
    }

    /**
     * Messages without a user token are sent for no user.
     */
    @Override
    public MessageContainerDO sendMessages(MessageContainerDO messageContainer) {
        // Delegates with a null token; how a null token is handled is up to the message service.
        return messageService.sendMessages(null, messageContainer);
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messageContainer) {
        return messageService.sendMessages(userToken, messageContainer);
    }
}
