/*
 * Defines the RMI-exported send of a message container, the contract that RMIClientMessageManager
 * both implements and calls through a looked-up stub.
 */
package com.mathworks.matlabserver.common.transport.rmi.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for sending Message requests to the MessageService
 */
public interface MessageServiceRemote extends Remote {

    MessageContainerDO sendMessages(MessageContainerDO messageContainer) throws RemoteException;

}
