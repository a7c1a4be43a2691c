/*
 * Contract for a handler that receives a worker message container and returns a container in
 * reply.
 */
package com.mathworks.matlabserver.worker.messageservices;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

public interface WorkerMessageHandler
{
    MessageContainerDO handleMessages(MessageContainerDO messageContainerDO);
}
