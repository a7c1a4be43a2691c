package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Dispatches message events received on a ShutdownHandler. These will only be
 * new Message's that can it will be possible to dispatch a new Return messages.
 * 
 * When messages are rejected and Exception might be throw to denote that the message was not
 * able to be dispatched.
 *
 * @param <T>
 */
public interface Dispatcher<T extends Message> {
    /**
     * May throw to show that the message was rejected.
     */
    void dispatch(T message, Instance instance);
}
