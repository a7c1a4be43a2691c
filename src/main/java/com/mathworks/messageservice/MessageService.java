/*
 * Subscribers register per channel pattern and publish accepts any Java object as data, while
 * handleMessage routes an arriving message to the matching subscribers.
 */
package com.mathworks.messageservice;

/**
 * Publish/subscribe service for Java objects. Channels start with "/" and may end in "*" or "**".
 */
public interface MessageService {
    void subscribe(String channel, Subscriber subscriber);

    void unsubscribe(String channel, Subscriber subscriber);

    void publish(String channel, Object data);

    /**
     * Delivers an incoming message to the subscribers whose channel matches it.
     */
    void handleMessage(Message message);
}
