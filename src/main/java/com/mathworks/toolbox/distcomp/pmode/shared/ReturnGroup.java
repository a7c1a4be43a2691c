package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

/**
 * Facility for returning ReturnMessages to the Instances that should receive them.
 */
public interface ReturnGroup
{
    /**
     * Return the ReturnMessage to the specified Instance.
     *
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void returnTo(Instance recipient, ReturnMessage message) throws NoSuchDestinationException;

    /**
     * Return the ReturnMessage to the specified Instances.
     *
     * @throws NoSuchDestinationException if the recipients do not match those known about.
     */
    void returnTo(List<Instance> recipients, ReturnMessage message) throws NoSuchDestinationException;
}
