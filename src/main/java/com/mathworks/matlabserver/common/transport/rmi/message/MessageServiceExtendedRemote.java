/*
 * Remote send that also carries the caller's user token; RMIClientMessageService obtains this type
 * by looking it up by name in a registry.
 */
package com.mathworks.matlabserver.common.transport.rmi.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.rmi.RemoteException;

/**
 * Extended interface for sending Message requests to the MessageService for
 * internal RMI clients.
 */
public interface MessageServiceExtendedRemote extends MessageServiceRemote {

    /**
     * RMIClientMessageService returns the request container instead when this returns null.
     */
    public MessageContainerDO sendMessages(UserTokenDO userToken,
            MessageContainerDO messageContainer) throws RemoteException;

}
