package com.mathworks.matlabserver.internalservices.common;

/**
 * Interface to manage classes which produce push messages.
 *
 */
public interface MessagePushProducer {
    /**
     * Add a consumer to receive messages.
     * @param consumer
     */
    void addMessagePushConsumer(MessagePushConsumer consumer);

    /**
     * Remove a specific consumer from receiving messages.
     * @param consumer
     */
    void removeMessagePushConsumer(MessagePushConsumer consumer);
}
