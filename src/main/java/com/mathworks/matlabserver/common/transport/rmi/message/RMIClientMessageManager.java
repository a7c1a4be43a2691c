/*
 * Sends message containers to a remote service found by name in an RMI registry, caching the
 * looked-up stub. Each send first makes sure a stub is cached, then calls it; a RemoteException
 * clears the cache so the next attempt looks the name up again, up to retryCount extra attempts.
 * sendMessagesWithMLSE reports final failure as an MLSException, while sendMessages logs it and
 * returns null.
 */
package com.mathworks.matlabserver.common.transport.rmi.message;

import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerInterface;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;

import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for sending messages to the MessageService
 */
public class RMIClientMessageManager implements MessageServiceRemote {

    private final Logger logger = Logger.getLogger(RMIClientMessageManager.class.getName());

    final protected RMIRegistryManagerInterface rmiManager;
    final protected String lookupName;
    protected MessageServiceRemote remoteProxy = null;
    /**
     * Lock for the lookup in ensureValidRemoteProxy, so that threads finding no stub at the same
     * moment perform a single lookup.
     */
    final protected Object guard = new Object();

    // Number of times a send is retried after a RemoteException, e.g. caused by a stale rmi stub.
    private final int retryCount;

    /**
     * Constructor
     *
     * @param rmiManager
     * @param lookupName
     */
    public RMIClientMessageManager(final RMIRegistryManagerInterface rmiManager, final String lookupName) {
        // Zero retries: one RemoteException fails the send.
        this(rmiManager, lookupName, 0);
    }

    public RMIClientMessageManager(final RMIRegistryManagerInterface rmiManager,
            final String lookupName, final int retryCount) {
        this.rmiManager = rmiManager;
        this.lookupName = lookupName;
        this.retryCount = retryCount;
    }

    /**
     * Pass a DO across the rmi boundary
     *
     * @param messageContainer A DO
     */
    @Override
    public MessageContainerDO sendMessages(final MessageContainerDO messageContainer) {
        return sendMessages(messageContainer, retryCount);
    }

    public MessageContainerDO sendMessagesWithMLSE(final MessageContainerDO messageContainer) {
        return sendMessagesWithMLSE(messageContainer, retryCount);
    }

    /**
     * Any MLSException is logged and becomes a null result.
     */
    private MessageContainerDO sendMessages(final MessageContainerDO messageContainer,
            int remainingRetryCount) {
        MessageContainerDO result = null;
        try {
            result = sendMessagesWithMLSE(messageContainer, remainingRetryCount);
        } catch (final MLSException mlse) {
            logger.warning("RMIClient sendMessages experienced an exception: faultCode = " + mlse.getFaultCode() + " cause = " + mlse.getCause());
        }

        return result;
    }

    private MessageContainerDO sendMessagesWithMLSE(final MessageContainerDO messageContainer, int remainingRetryCount) {
        // Called outside the try, so a failed lookup reaches the caller as IllegalStateException,
        // not MLSException.
        this.ensureValidRemoteProxy();

        MessageContainerDO messageContainerResponse = null;
        MessageContainerDO retval;
        try {
            messageContainerResponse = remoteProxy.sendMessages(messageContainer);
        } catch (final RemoteException e) {
            logger.log(Level.SEVERE, "RMIClientMessageManager caught an Exception of class "
                    + e.getClass() + " with message " + e.getMessage(), e);
            // Dropping the stub makes the next ensureValidRemoteProxy look the name up again and
            // replace a stale stub. Example: retryCount 2 allows up to three calls before the
            // RemoteException is wrapped and thrown.
            remoteProxy = null;
            if (remainingRetryCount > 0) {
                remainingRetryCount--;
                return sendMessagesWithMLSE(messageContainer, remainingRetryCount);
            }
            throw new MLSException(e);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "RMIClientMessageManager caught an Exception of class "
                    + e.getClass() + " with message " + e.getMessage(), e);
            remoteProxy = null;
            throw new MLSException(e);
        } finally {

            // Runs on every exit, including the retry return and thrown exceptions, so the
            // null-response message is logged then too. Only a normal return uses retval, which
            // falls back to the request container when the remote side returned null.
            if (messageContainerResponse != null) {
                retval = messageContainerResponse;
            } else {
                logger.severe("messageContainerResponse == null");
                retval = messageContainer;
            }
        }
        return retval;
    }

    /**
     * Looks up only when no stub is cached; any lookup failure, such as an unbound name, becomes
     * IllegalStateException.
     */
    protected void ensureValidRemoteProxy() {
        synchronized (guard) {
            if (remoteProxy == null) {

                Registry registry = rmiManager.getRMIRegistry();
                try {
                    remoteProxy = (MessageServiceRemote) registry.lookup(lookupName);
                } catch (final Exception e) {
                    throw new IllegalStateException("No remote proxy available", e);
                }
            }
        }
    }
}
