/*
 * Entry point that takes a MessageContainerDO of messages and returns a container of results, with
 * no user token involved.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

/**
 * A message service that takes messages without a user token, before the user is authenticated.
 */
public interface MessageServiceNoAuth {

    public MessageContainerDO sendMessages(MessageContainerDO messageContainer);
}
