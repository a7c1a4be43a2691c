package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A two-way address book between roles and instances. Both maps change together under the object
 * lock, so each stays the inverse of the other.
 */
public final class SessionRoleMapping
{
    
    /**  A mapping of roles to
     *  Instances (peers)
     */
    private final Map<ProcessInstance, Instance> fRoleMapping = new HashMap<ProcessInstance, Instance>();
    /** A reverse mapping from instances to roles */
    private final Map<Instance, ProcessInstance> fReverseMapping = new HashMap<Instance, ProcessInstance>(); 
 

    /**
     * Register the role of a process against the
     *         specified instance.
     * @param role
     *            The role which the process has in this session
     * @param instance
     *            The communication group's pointer to the process.
     */
    public synchronized void registerProcess(final ProcessInstance role,
            final Instance instance)
    {
        // The first registration wins. Registering the same role again never changes either map.
        if (!fRoleMapping.containsKey(role))
        {
            fRoleMapping.put(role, instance);
            fReverseMapping.put(instance, role);
        }
        else
        {
            // At the moment we require a registered entity to be unambiguous
            assert fRoleMapping.get(role).equals(instance);
            // These checks run only with assertions enabled. Otherwise a conflicting registration
            // is silently ignored.
            assert fReverseMapping.get(instance).equals(role);
        }
    }

    public synchronized ProcessInstance instanceToRole(final Instance instance)
            throws NoSuchDestinationException
    {
        if (fReverseMapping.containsKey(instance))
        {
            return fReverseMapping.get(instance);
        } else
        {
            // A missing instance uses a different exception type than a missing role, so the
            // message shows which direction failed.
            throw new NoEntryInAddressBookException(instance);
        }
    }

    public synchronized Collection<ProcessInstance> instanceToRole(
            final Collection<Instance> destinations)
            throws NoSuchDestinationException
    {
        // The result is all or nothing: the first unknown instance throws and no partial list is
        // returned. Order is preserved, and empty input gives an empty list.
        final List<ProcessInstance> toSendTo = new ArrayList<ProcessInstance>();
        for (final Instance instance : destinations)
        {
            toSendTo.add(instanceToRole(instance));
        }
        return toSendTo;
    }

    /**
     * Use the mapping currently in place to translate roles
     * into concrete Instances, which may be used for communications.
     * 
     * @param destinations
     *            List of roles
     * @return List of Instances
     */
    public synchronized List<Instance> roleToInstance(
            final List<ProcessInstance> destinations)
            throws NoSuchDestinationException
    {
        // This has the same all-or-nothing rule as the reverse direction, so callers never send to
        // a subset.
        final List<Instance> toSendTo = new ArrayList<Instance>();
        for (final ProcessInstance role : destinations)
        {
            toSendTo.add(roleToInstance(role));
        }
        return toSendTo;
    }
    

    /**
     * Translate a single ProcessInstance to its effective Instance.
     * 
     * @param role A lab or client
     * @return An instance which can be dispatched to
     * @throws NoSuchDestinationException if there's no registered instance
     */
    public synchronized Instance roleToInstance(final ProcessInstance role)
            throws NoSuchDestinationException
    {
        if (fRoleMapping.containsKey(role))
        {
            return (fRoleMapping.get(role));
        }
        else
        {
            throw new NotContactableException(role);
        }
    }
    

    ///////////
    // EXCEPTIONS
    ///////////
    
    private static final class NotContactableException extends NoSuchDestinationException
    {
        private final BaseMsgID fMessageID;
        
        private NotContactableException(final ProcessInstance role) {
            // The message text comes from the role's toString, for example "[Process: lab 3]".
            fMessageID = new peermessaging.NotContactable(role.toString());
        }
        @Override
        public BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }
        @Override
        public BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
        
    }
    
    private static final class NoEntryInAddressBookException extends NoSuchDestinationException
    {
        private final BaseMsgID fMessageID;
        
        private NoEntryInAddressBookException(final Instance instance) {
            fMessageID = new peermessaging.NoEntryInAddressBook(instance.toString());
        }
        @Override
        public BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }
        @Override
        public BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
        
    }

}
