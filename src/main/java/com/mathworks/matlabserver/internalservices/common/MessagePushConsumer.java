package com.mathworks.matlabserver.internalservices.common;

/**
 * Interface for classes that consume push messages.
 *
 */
public interface MessagePushConsumer {

    /**
     * Process this set of pushed messages.
     * @param messageContainer container of messages.
     */
    void handlePushMessage(MessageContainerDO messageContainer);
}
