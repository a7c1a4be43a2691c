/*
 * A single callback, invoked once for each matching message delivered.
 */
package com.mathworks.messageservice;

/**
 * Receives the messages published on the channels it is subscribed to.
 */
public interface Subscriber {
    void handle(Message message);
}
