/*
 * Presents a CommunicationGroup, which addresses peers as Instance objects, as a group addressed
 * by ProcessInstance roles (lab or client). Every send and return translates roles to instances
 * through the shared SessionRoleMapping before delegating to the wrapped group. Replies come back
 * through WrappingObserver, which translates instances back to roles. As a CommunicationObserver,
 * it adds each newly established pool connection to the mapping. A role can therefore only be
 * addressed after its connection has been registered; otherwise the lookup throws
 * NoSuchDestinationException.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Not exactly a direct communications wrapper: 
 * Wrap up observers and record established connections in the
 * address book.
 */
public class RoleCommunicationGroup implements RoleReturnGroup, RoleOutputGroup, CommunicationObserver {

    /**
     * The wrapped group that actually carries messages; this class only translates addresses
     * around it.
     */
    private final CommunicationGroup fCommGroup;
    
    // Address book
    private final SessionRoleMapping fMapping;
    
    /** Perform no operations */
    @Override
    public void communicationLost(Instance instance, Throwable medium) {}

    @Override
    public void communicationEstablished(Instance instance) {
        // Registration happens as soon as a connection is reported, so the role becomes
        // addressable at that point. Because communicationLost does nothing, mapping entries stay
        // in place after a connection drops.
        registerConnection(instance);
    }

    public void registerConnection(Instance instance) {
        if (instance instanceof MatlabPoolPeerInstance) {
            final MatlabPoolPeerInstance mppInstance = (MatlabPoolPeerInstance) instance;
            final int labIndex = mppInstance.getLabIndex();
            final ProcessInstance pi;
            // A lab index equal to CLIENT_VALUE_FOR_LAB_FEATURES (-1) marks the client. Any other
            // value, for example 3, becomes getLabInstance(3), which returns the one cached
            // instance for that index.
            if (labIndex == ProcessInstance.CLIENT_VALUE_FOR_LAB_FEATURES) {
                pi = ProcessInstance.getClientInstance();
            } else {
                pi = ProcessInstance.getLabInstance(labIndex);
            }
            Log.LOGGER.info("RoleCommunicationGroup.registerConnection Mapping from "
                    + pi + " to " + mppInstance);
            // registerProcess keeps the first instance recorded for a role. A repeated
            // registration of the same role leaves the mapping unchanged.
            fMapping.registerProcess(pi, mppInstance);
        } else {
            // Instances that are not MatlabPoolPeerInstance are only logged, so they never become
            // addressable by role.
            Log.LOGGER.info("RoleCommunicationGroup.registerConnection Ignoring non-pool"
                    + " instance " + instance);
        }
    }
    
    /** Uses the reverse mappings from Instance ->
     * ProcessInstance (role) to translate the messages into the
     * ProcessInstance-based acknowledgments.
     */
    private final class WrappingObserver implements MessageObserver
    {

        private final RoleMessageObserver fUnderlyingObserver;
        
        private WrappingObserver(RoleMessageObserver underlyingObserver) {
            fUnderlyingObserver = underlyingObserver;
        }

        @Override
        public void completed(ReturnMessage returnMessage, Instance fromWho) {
            // Each callback translates the sending Instance back to its role through the reverse
            // mapping. That lookup throws NoSuchDestinationException if the sender was never
            // registered.
            fUnderlyingObserver.completed(returnMessage, fMapping.instanceToRole(fromWho));
        }

        @Override
        public void aborted(long whichMessage, Instance fromWho) {
            fUnderlyingObserver.aborted(whichMessage, fMapping.instanceToRole(fromWho));
        }

        @Override
        public void expectReturnsFrom(long whichMessage, List<Instance> expected) {
            // instanceToRole returns a Collection, so it is copied into an ArrayList to satisfy
            // the List parameter. The order of the expected instances is kept.
            fUnderlyingObserver.expectReturnsFrom(whichMessage, new ArrayList<ProcessInstance>(fMapping.instanceToRole(expected)));
        }
    }
    
    /**
     * Create a new group from a standard (generic) communication group, and a
     * mapping between roles and instances.
     * 
     * @param actualCommunicationGroup The group to contact
     * @param mapping the address book translating roles to instances.
     */
    public RoleCommunicationGroup(final CommunicationGroup actualCommunicationGroup,
            SessionRoleMapping mapping) {
        
        fCommGroup = actualCommunicationGroup;
        // The mapping is shared, not copied: registrations made through registerConnection update
        // the same object that sends read from.
        fMapping = mapping;
    }
    
    private MessageObserver wrap(RoleMessageObserver observer) {
        // A new wrapper is made per send, so each observer receives only its own message's
        // callbacks, expressed as roles.
        return new WrappingObserver(observer);
    }
    /** 
     * @see com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup#sendTo(java.util.List, com.mathworks.toolbox.distcomp.pmode.shared.Message)
     */
    @Override
    public void sendTo(List<ProcessInstance> destinations, Message message)
            throws NoSuchDestinationException {
        // All roles are translated before anything is sent, so a single unregistered role throws
        // NoSuchDestinationException and no destination in the list receives the message.
        fCommGroup.sendTo(fMapping.roleToInstance(destinations), message);
    }

    /** 
     * @see com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup#sendTo(java.util.List, com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage, com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver)
     */
    @Override
    public void sendTo(List<ProcessInstance> destinations,
            ObservableMessage message, RoleMessageObserver observer)
            throws NoSuchDestinationException {
        fCommGroup.sendTo(fMapping.roleToInstance(destinations), message, wrap(observer));
    }

    /** 
     * @see com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup#sendTo(com.mathworks.toolbox.distcomp.pmode.shared.Instance, com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage, com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver)
     */
    @Override
    public void sendTo(ProcessInstance destinations,
            ObservableMessage message, RoleMessageObserver observer)
            throws NoSuchDestinationException {
        fCommGroup.sendTo(fMapping.roleToInstance(destinations), message, wrap(observer));
    }

    /** 
     * @see com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup#sendTo(com.mathworks.toolbox.distcomp.pmode.shared.Instance, com.mathworks.toolbox.distcomp.pmode.shared.Message)
     */
    @Override
    public void sendTo(ProcessInstance destinations, Message message)
            throws NoSuchDestinationException {
        fCommGroup.sendTo(fMapping.roleToInstance(destinations), message);
    }

    @Override
    public List<ProcessInstance> getConnectedProcessInstances()
    {
        // Every connected instance must have a registered role; otherwise the translation throws
        // instead of returning a partial list.
        return new ArrayList<ProcessInstance>(fMapping.instanceToRole(fCommGroup.getConnectedInstances()));
    }

    @Override
    public void returnTo(List<ProcessInstance> to, ReturnMessage message)
            throws NoSuchDestinationException {
        // Return messages use the same role-to-instance translation as sends, and fail the same
        // way for unregistered roles.
        fCommGroup.returnTo(fMapping.roleToInstance(to), message);
        
    }

    @Override
    public void returnTo(ProcessInstance to, ReturnMessage message)
            throws NoSuchDestinationException {
        fCommGroup.returnTo(fMapping.roleToInstance(to), message);
    }

    // Use inherited Object equals
    

}
