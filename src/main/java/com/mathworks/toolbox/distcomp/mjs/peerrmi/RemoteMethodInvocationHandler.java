package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.io.UnableToSendDueToNoAddressBookEntryException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * A {@link InvocationHandler} that forwards invocation messages to a remote
 * process.
 */
public final class RemoteMethodInvocationHandler implements InvocationHandler, Serializable {
    /**
     * Prefixes every log line written by this handler.
     */
    private static final String TAG = RemoteMethodInvocationHandler.class.getSimpleName();

    /**
     * The maximum time to wait for sending of an invocation message to succeed before declaring failure.
     */
    private static final long SEND_MESSAGE_TIMEOUT_MILLIS = 1000;    // 1 second

    /**
     * The time to wait between retrying the sending of an invocation message.
     */
    private static final long SEND_MESSAGE_RETRY_DELAY = 100;    // 1/10th second

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 4663435869781509483L;

    /**
     * The ID of the remote object that invocation messages are directed to.
     */
    private final ObjectRegistry.ID fObjectID;

    /**
     * Creates output groups that targeted at client-side managers.
     */
    private final ClientOutputGroupFactory fClientOutputGroupFactory;

    /**
     * The destination for method invocation.
     */
    private final Instance fRemoteInstance;

    /**
     * The timeout period in milliseconds that the method invocation handler
     * will wait for a return message to arrive before timing out.
     */
    private final long fMethodCallTimeout;

    /**
     * Creates a new instance connected to the given remote object in the given
     * remote instance.
     *
     * @param objectID                 the remote object
     * @param instance                 the remote instance containing the remote object
     * @param clientOutputGroupFactory targeted at client-side managers.
     * @param methodCallTimeout        the timeout period in milliseconds that the method
     *                                 invocation handler will wait for a return message to arrive before timing out.
     */
    public RemoteMethodInvocationHandler(final ObjectRegistry.ID objectID,
                                         final Instance instance,
                                         final ClientOutputGroupFactory clientOutputGroupFactory,
                                         final long methodCallTimeout) {
        // References are kept as given. methodCallTimeout is in milliseconds and bounds only the
        // wait for the return message, not the sending.
        fObjectID = objectID;
        fRemoteInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fMethodCallTimeout = methodCallTimeout;
    }

    /**
     * Invokes the method on the remote instance and waits for its return
     * message. If the remote invocation threw an exception, that exception is
     * rethrown here; otherwise the invocation result is returned.
     *
     * @param proxy     the proxy the method was invoked on (ignored)
     * @param method    the method that was invoked
     * @param arguments the arguments to the method
     * @return the result of the invocation
     * @throws Throwable if anything goes wrong
     */
    @Override
    public Object invoke(final Object proxy,
                         final Method method,
                         final Object[] arguments) throws Throwable {
        // Create a future which will be populated with the return message.
        ObservableMessageFuture<InvocationReturnMessage> future =
            new ObservableMessageFuture<InvocationReturnMessage>
                (InvocationReturnMessage.class);

        // Invoke the method.
        invokeAsync(method, arguments, future);

        // Wait for the invocation return message.
        InvocationReturnMessage returnMessage =
            getReturnMessage(future);

        // Did the invocation throw an exception?
        Throwable throwable;
        // The remote side's own exception is rethrown unchanged. If it is a checked exception the
        // proxied interface method does not declare, the proxy wraps it in
        // UndeclaredThrowableException.
        if ((throwable = returnMessage.getThrowable()) != null) {
            throw throwable;
        }

        // Reached only when no throwable came back. A null here can mean a void method or a null
        // result.
        return returnMessage.getResult();
    }

    /**
     * Waits at most fMethodCallTimeout ms, and every failure becomes a PeerRmiException. A timeout
     * gives MethodCallTimeoutException; interruption or a failed future gives
     * NoReturnMessageException.
     */
    private InvocationReturnMessage getReturnMessage(final ObservableMessageFuture<InvocationReturnMessage> future)
        throws PeerRmiException {
        InvocationReturnMessage message;
        try {
            message = future.get(fMethodCallTimeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            Log.LOGGER.severe(TAG + ": Exception getting invocation return message.");
            throw new NoReturnMessageException("Exception getting invocation return message.", e);
        } catch (InterruptedException e) {
            Log.LOGGER.severe(TAG + ": Interrupted while getting invocation return message");
            throw new NoReturnMessageException("Interrupted getting invocation return message.", e);
        } catch (TimeoutException e) {
            Log.LOGGER.severe(TAG + ": InvocationReturnMessage not available after waiting for "
                + fMethodCallTimeout + "ms");
            throw new MethodCallTimeoutException(fMethodCallTimeout, TimeUnit.MILLISECONDS);
        }
        return message;
    }

    /**
     * Sends an invocation message to the remote instance for this invocation
     * handler and returns immediately without waiting for the message to be
     * returned over the wire. The caller can listen for the return of the
     * invocation message through the given observer.
     *
     * @param method   the method to invoke
     * @param args     the arguments to the method
     * @param observer the observer that should be passed all invocation
     *                 messages
     * @throws com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiException upon error
     */
    public void invokeAsync(final Method method,
                            final Object[] args,
                            final MessageObserver observer)
        throws PeerRmiException {
        // The name plus the parameter types pick the overload to call on the remote object.
        InvocationMessage message = new InvocationMessage(fObjectID,
            method.getName(),
            method.getParameterTypes(),
            args);

        sendMessage(message, observer);
    }

    private void sendMessage(final InvocationMessage message,
                             final MessageObserver observer)
        throws PeerRmiException {
        // A new output group is requested on each send.
        OutputGroup outputGroup = fClientOutputGroupFactory.createOutputGroup(fRemoteInstance);
        assert outputGroup != null : "createOutputGroup should not return null";

        long startTime = System.currentTimeMillis();
        // The deadline is fixed once, before any retry. Starting at 5000 ms it is 6000 ms, so with
        // 100 ms pauses about ten retries are made before giving up.
        final long endTime = startTime + SEND_MESSAGE_TIMEOUT_MILLIS;

        Log.LOGGER.info(TAG + ": Sending " + message + " to " + fRemoteInstance);

        // Left only by a successful send or by a throw.
        while (true) {
            try {
                outputGroup.sendTo(fRemoteInstance, message, observer);
                return;
            } catch (UnableToSendDueToNoAddressBookEntryException ntke) {
                Log.LOGGER.log(Level.FINE, TAG + ": Failed to send " + message + " to "
                    + fRemoteInstance + ". Retrying.", ntke);
                try {
                    Thread.sleep(SEND_MESSAGE_RETRY_DELAY);
                } catch (InterruptedException ie) {
                    Log.LOGGER.fine("Interrupted while retrying the attempt to send " +
                        message + " ");
                    // Restores the interrupt flag before rethrowing the send failure, so callers
                    // still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw ntke;
                }

                // Checked after the pause, so a last attempt can start close to the deadline.
                if (System.currentTimeMillis() > endTime) {
                    throw ntke;
                }
            } catch (NoSuchDestinationException e) {
                // This exception means that the remote manager has gone away so we can't deliver our message to it.
                // Since that manager has gone away, the remote object has also gone away, so propagate this all
                // the way back to the client.
                throw new FailedToSendInvocationException("Failed to send invocation message to " + fRemoteInstance, e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "RemoteMethodInvocationHandler{" +
            "fObjectID=" + fObjectID +
            ", fRemoteInstance=" + fRemoteInstance +
            ", fClientOutputGroupFactory=" + fClientOutputGroupFactory +
            ", fMethodCallTimeout=" + fMethodCallTimeout +
            '}';
    }

    /**
     * The only context in which this exception is used is in a RemoteMethodInvocationHandler
     * method. So it's ok for it to be private.
     */
    private static class MethodCallTimeoutException extends PeerRmiException {
        /**
         * Thrown only from getReturnMessage, when no return message arrives within the timeout.
         */
        private MethodCallTimeoutException(final long callTimeout, final TimeUnit units) {
            super("Method call timeout " + callTimeout + " " + units + " exceeded.");
        }
    }

    private static class NoReturnMessageException extends PeerRmiException {
        private NoReturnMessageException(final String msg, final Throwable e) {
            super(msg, e);
        }
    }

    private static class FailedToSendInvocationException extends PeerRmiException {
        private FailedToSendInvocationException(final String msg, final Throwable e) {
            super(msg, e);
        }
    }
}
