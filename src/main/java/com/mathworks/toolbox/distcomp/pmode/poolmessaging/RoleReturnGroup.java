package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.List;

/**
 * A group to which return messages are sent, addressed by role.
 */
public interface RoleReturnGroup {
    /**
     * Send the supplied message back to all of the destinations.
     * 
     * @param destinations Who to send the message to (these should be
     *            contactable)
     * @param message The message to send to them
     * @throws NoSuchDestinationException if a destination has no
     *             registered instance.
     */
    public void returnTo(final List<ProcessInstance> destinations,
            final ReturnMessage message) throws NoSuchDestinationException;
    

    
    /**
     * Send the supplied message back to the destination.
     * 
     * @param destination who to return to (should be a process instance)
     * @param message message to send
     * @throws NoSuchDestinationException
     */
    public void returnTo(final ProcessInstance destination,
            final ReturnMessage message) throws NoSuchDestinationException;
    
}
