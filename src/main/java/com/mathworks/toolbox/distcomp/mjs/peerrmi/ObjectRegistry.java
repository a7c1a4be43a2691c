/*
 * Maps randomly generated IDs to this process's remote objects and serves the calls on them that
 * arrive from other pool processes. The map is concurrent, so objects can be registered and
 * removed from any thread while the dispatcher runs. For each invocation message, the dispatcher
 * runs the call or builds a NoSuchObjectException, then returns the reply to the source under the
 * message's sequence number.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The objects of this process that the other processes of the pool may call, each under an ID.
 * Its dispatcher, added to this process's peer session, runs each call that arrives on the
 * object it names and returns the result, or the exception, to the caller.
 */
public final class ObjectRegistry {

    /**
     * The name of a registered object, passed to the processes that call it.
     */
    public static final class ID implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The UUID is serialised with the ID, so a copy that comes back from another process
         * equals the original and finds the same map entry.
         */
        private final UUID fUuid = UUID.randomUUID();

        @Override
        public boolean equals(final Object other) {
            return other instanceof ID && ((ID) other).fUuid.equals(fUuid);
        }

        @Override
        public int hashCode() {
            return fUuid.hashCode();
        }

        @Override
        public String toString() {
            return "ID{" + fUuid + '}';
        }
    }

    private final Map<ID, Remote> fObjects = new ConcurrentHashMap<ID, Remote>();
    private final InvocationDispatcher fDispatcher = new InvocationDispatcher();

    public ID register(final Remote object) {
        final ID id = new ID();
        // Each call makes a fresh ID, so registering one object twice gives two IDs, and each must
        // be unregistered.
        fObjects.put(id, object);
        return id;
    }

    public void unregister(final ID id) {
        // Removing an unknown or already removed ID does nothing.
        fObjects.remove(id);
    }

    /** @return the dispatcher of calls to the registered objects, for this process's peer session */
    public PeerDispatcher<InvocationMessage> getDispatcher() {
        return fDispatcher;
    }

    private final class InvocationDispatcher extends PeerDispatcher<InvocationMessage> {
        @Override
        public void dispatch(final InvocationMessage message, final Instance source) {
            final Remote object = fObjects.get(message.getObjectId());
            final InvocationReturnMessage result = object == null
                ? new InvocationReturnMessage(message.getSequenceNumber(),
                                              new NoSuchObjectException("No object is registered as " + message.getObjectId()))
                : message.invoke(object, message.getSequenceNumber());
            try {
                getReturnGroup().returnTo(source, result);
            } catch (NoSuchDestinationException e) {
                // If the source cannot be reached, the reply is dropped after a warning; the call
                // is not retried.
                Log.LOGGER.log(Level.WARNING, "Could not return the result of " + message + " to " + source, e);
            }
        }
    }
}
