package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.List;

/**
 * Similar to a regular communication group, but defined in terms of roles
 * rather than (effective) instances.
 * 
 */
public interface RoleOutputGroup {
    /**
     * Send the same message to all of the destinations (as roles) supplied in
     * destinations. There is no expectation of a reply.
     * 
     * @param destinations Where to send the message to
     * @param message The message to send
     * @throws NoSuchDestinationException
     */
    public void sendTo(final List<ProcessInstance> destinations,
            final Message message) throws NoSuchDestinationException;
    
    /**
     * Send the same message to all of the supplied destinations, but register
     * an observer to which will get notified about progress. (failure,
     * completion, etc.)
     * 
     * @param destinations Roles to send the message to
     * @param message {@link ObservableMessage} which is retrieved in order to
     *            send.
     * @param observer An observer on whom to deliver the completion or failure
     *            of the message 
     * @throws NoSuchDestinationException
     */
    public void sendTo(final List<ProcessInstance> destinations,
            final ObservableMessage message, final RoleMessageObserver observer)
            throws NoSuchDestinationException;

    /**
     * Send the message to the supplied destination, but register
     * an observer to which will get notified about progress. (failure,
     * completion, etc.)
     * 
     * @param destination Role to send the message to
     * @param message {@link ObservableMessage} which is retrieved in order to
     *            send.
     * @param observer An observer on whom to deliver the completion or failure
     *            of the message 
     * @throws NoSuchDestinationException
     */
    public void sendTo(final ProcessInstance destination,
            final ObservableMessage message, final RoleMessageObserver observer)
            throws NoSuchDestinationException;

    
    /**  
     * Send the message to the destination (as a role). There is no
     * expectation of a reply.
     * 
     * @param destination
     *            Where to send the message to
     * @param message
     *            The message to send
     * @throws NoSuchDestinationException
     */
    public void sendTo(ProcessInstance destination, Message message)
    throws NoSuchDestinationException;

    /** Obtain a list of the instances we currently know a line exists to
     */
    public List<ProcessInstance> getConnectedProcessInstances();
}
