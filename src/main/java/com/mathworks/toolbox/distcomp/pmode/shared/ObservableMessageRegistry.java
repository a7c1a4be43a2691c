package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collection;

/**
 * Provide a dispatcher which dispatches return messages to the correct places, so that views can
 * have updates and unit tests can look for these returns.
 */
public interface ObservableMessageRegistry
{
    /**
     * MessageObservers will receive updates on the given ObservableMessage.
     * @param expectedToHandle This should contain the Instances that are expected to reply to this message
     * @param messageObserver  The MessageObserver that will be notified when these return messages come in.
     */
    void addReturnMessageObserver(ObservableMessage observableMessage,
                                  Collection<Instance> expectedToHandle,
                                  MessageObserver messageObserver);

    /**
     * Return dispatcher instance which dispatches messages to the correct places.
     */
    Dispatcher<ReturnMessage> getDispatcher();

    /**
     * Free any resources associated with this object.
     */
    void destroy();
}
