package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

/**
 * A sender of Messages we don't expect return messages. The methods of OutputGroup are sufficient to respond to any
 * ObservableMessage though (assuming the correct Instance is supplied).
 */
public interface OutputGroup
{
    /**
     * Close any streams associated with this class. This effectively closes any remote connections.
     */
    void closeStreams();

    /**
     * Send the given (non-observable) message to the specified Set of Instances.
     *
     * @param recipients should not be null
     * @param message    should not be null
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void sendTo(List<Instance> recipients, Message message) throws NoSuchDestinationException;

    /**
     * Send the given observable message to the specified List of Instances, and stream their responses through to the
     * specified observer as they return.
     *
     * @param recipients      should not be null
     * @param message         should not be null
     * @param messageObserver the observer to notify of first Completed and LostInstances, then all Results in order they are received
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void sendTo(List<Instance> recipients, ObservableMessage message, MessageObserver messageObserver) throws NoSuchDestinationException;

    /**
     * Send the given (non-observable) message to the specified Instance.
     *
     * @param recipient should not be null
     * @param message   should not be null
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void sendTo(Instance recipient, Message message) throws NoSuchDestinationException;

    /**
     * Send the given observable message to the specified Instance, and stream its responses through to the specified
     * observer as they return.
     *
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void sendTo(Instance recipient, ObservableMessage message, MessageObserver messageObserver) throws NoSuchDestinationException;

    /**
     * Returns an unmodifiable list of the {@link Instance}s that this is connected to.  This is a
     * subset of the instances that a message could be directed to.
     *
     * @return List of instances for which there is a connection.
     */
    List<Instance> getConnectedInstances();

    /**
     * @return The local {@link Instance}.
     */
    Instance getLocalInstance();
}
