/*
 * Common contract of client services: each one exposes the container that holds its messages
 * waiting for the client.
 */
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

/**
 * A service that sends messages to the client. Messages that are not pushed wait in its container
 * until the client collects them.
 */
public interface ClientService {
    MessageContainerDO getMessageContainer();
}
