/*
 * Forwards MessageService sends to a remote object found by name in an RMI registry. The remote
 * proxy is looked up lazily on the first send. It is looked up again after any send that fails
 * with an IOException, which clears the cached proxy. When no proxy can be found or the remote
 * returns null, the caller gets back its own message container unchanged.
 */
package com.mathworks.matlabserver.common.transport.rmi.message;

import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerExtended;
import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerInterface;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.IOException;
import java.rmi.registry.Registry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper class for passing a MessageService request across the RMI boundary
 */
public class RMIClientMessageService implements MessageService {

    private static final Logger logger = Logger.getLogger(RMIClientMessageService.class.getName());

    /**
     * Cached remote stub; null until a lookup succeeds, and reset to null after a transport
     * failure so that the next send repeats the lookup.
     */
    private MessageServiceExtendedRemote extendedRemoteProxy;

    private final RMIRegistryManagerInterface rmiManager;
    private final String lookupName;

    /**
     * No-argument constructor; leaves the registry manager and lookup name unset.
     */
    public RMIClientMessageService() {
        rmiManager = null;
        lookupName = null;
    }

    /**
     * Constructor
     *
     * @param registryHost registry host name
     * @param registryPort registry port number
     * @param lookupName registry lookup name
     */
    public RMIClientMessageService(String registryHost, int registryPort, String lookupName) {
        // The lookup itself is deferred until the first send; only the registry manager for this
        // host and port is obtained here.
        this.rmiManager = RMIRegistryManagerExtended.getRMIRegistryManagerForHost(registryHost, registryPort);
        this.lookupName = lookupName;
    }

    @Override
    public MessageContainerDO sendMessages(final UserTokenDO userToken,
            final MessageContainerDO messageContainer) {

        ensureValidExtendedRemoteProxy();

        MessageContainerDO messageContainerResponse = null;
        MessageContainerDO retval;
        try {
            // The field is read once into a local, so a concurrent reset to null between the check
            // and the call cannot cause a NullPointerException.
            final MessageServiceExtendedRemote proxy = extendedRemoteProxy;
            if (proxy != null) {
                messageContainerResponse = proxy.sendMessages(userToken, messageContainer);
            }
        } catch (final IOException e) {
            // The proxy is looked up again on the next send; this one fails, as in
            // RMIClientMessageManager.
            logger.log(Level.SEVERE, e.getMessage(), e);
            extendedRemoteProxy = null;
            throw new MLSException(e);
        } finally {
            // This block runs on every path. When the IOException branch throws, the value
            // assigned here is discarded and the exception propagates; retval is returned only on
            // normal completion.
            if (messageContainerResponse != null) {
                retval = messageContainerResponse;
            } else {
                logger.severe("messageContainerResponse == null");
                // For example, if the registry lookup failed, proxy is null, no remote call is
                // made, and the request container is returned as the response.
                retval = messageContainer;
            }
        }
        return retval;
    }

    @Override
    public MessageContainerDO sendMessages(UserTokenDO userToken,
            ComputeTokenDO computeToken, MessageContainerDO messageContainer) {

        throw new UnsupportedOperationException("This method is deprecated, please use the two argument version.");
    }

    /**
     * Synchronized, so one thread at a time performs the lookup, and a waiting thread then sees
     * any proxy a successful lookup stored. Any lookup failure is logged and leaves the proxy null
     * rather than throwing.
     */
    private synchronized void ensureValidExtendedRemoteProxy() {

        if (extendedRemoteProxy == null) {

            Registry registry = rmiManager.getRMIRegistry();
            try {
                extendedRemoteProxy = (MessageServiceExtendedRemote) registry.lookup(lookupName);
            } catch (final Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

}
