/*
 * Mirrors MessageService's subscriptions, but it publishes raw byte arrays and has no
 * handleMessage.
 */
package com.mathworks.messageservice;

/**
 * Publish/subscribe service for messages whose data is opaque bytes.
 */
public interface MessageServiceOpaque {
    void subscribe(String channel, Subscriber subscriber);

    void unsubscribe(String channel, Subscriber subscriber);

    void publish(String channel, byte[] data);
}
