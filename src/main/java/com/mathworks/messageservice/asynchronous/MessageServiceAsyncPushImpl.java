/*
 * Takes batches of opaque messages coming in and sends each one out twice: first to the raw-byte
 * subscribers held by this service, then, decoded as UTF-8 text, to the JSON message service
 * obtained from the factory. Outgoing bytes go the other way. publish wraps them as an opaque
 * message in a pending list, packages that list for every registered push consumer and then
 * empties it. Subscriptions are read under the inherited read lock, while publish serializes
 * access to the pending list with its own lock. Consumers are kept in a static list, so
 * registrations are seen by every instance.
 */
package com.mathworks.messageservice.asynchronous;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.common.MessagePushConsumer;
import com.mathworks.matlabserver.internalservices.common.MessagePushProducer;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.messageservice.AbstractMessageService;
import com.mathworks.messageservice.MessageRaw;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.messageservice.json.MessageJSON;
import com.mathworks.messageservice.json.MessageServiceJSONImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageServiceAsyncPushImpl extends AbstractMessageService implements MessageServiceOpaque, MessagePushProducer {
    private static final Logger logger = Logger.getLogger(MessageServiceAsyncPushImpl.class.getName());
    /**
     * Pending outgoing OpaqueMessageDO objects; publish adds to it and empties it while holding
     * observerLock.
     */
    private ArrayList pushMessages = new ArrayList();

    private static List<MessagePushConsumer> consumers = new ArrayList<MessagePushConsumer>();
    private final Lock observerLock = new ReentrantLock();

    public void handleMessage(OpaqueRequestMessageDO opaqueRequestMessageDO) {
        // The cast requires the factory's service to be a MessageServiceJSONImpl; any other
        // implementation throws ClassCastException here.
        MessageServiceJSONImpl messageServiceJSON = (MessageServiceJSONImpl) MessageServiceFactory.getMessageService();
        OpaqueMessageDO[] opaqueMessageDOs = opaqueRequestMessageDO.getOpaqueMessageDOs();

        // A request with no message array is ignored.
        if (opaqueMessageDOs != null) {
            for (OpaqueMessageDO opaqueMessageDO : opaqueMessageDOs) {
                List<Subscriber> subscribers = new ArrayList<Subscriber>();
                MessageRaw message = new MessageRaw(opaqueMessageDO.getChannel(), opaqueMessageDO.getData());

                // Matching subscribers are copied out under the read lock and called after it is
                // released, so no handler runs while the lock is held.
                Lock l = subscriptionLock.readLock();
                l.lock();
                try {
                    for (String channel : subscriptions.keySet()) {
                        if (doesSubscriptionChannelMatchMessage(channel, message)) {
                            subscribers.addAll(subscriptions.get(channel));
                        }
                    }
                } finally {
                    l.unlock();
                }

                for (Subscriber subscriber : subscribers) {
                    // A failing handler is logged and skipped, so the remaining subscribers and
                    // the JSON forwarding still run.
                    try {
                        subscriber.handle(message);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Error in subscription handler", e);
                    }
                }
                try {
                    // UTF-8 is a charset every Java platform must support. An invalid channel
                    // makes the MessageJSON constructor throw UnsupportedOperationException, which
                    // is not caught here and ends processing of the remaining messages.
                    messageServiceJSON.handleMessage(new MessageJSON(opaqueMessageDO.getChannel(), new String(opaqueMessageDO.getData(), "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.ALL, "Unable to handle message.", e);
                }
            }
        }

    }

    @Override
    public void publish(String channel, byte[] message) {
        // Adding to list needs to be thread safe
        observerLock.lock();
        try {
            // Each publish queues one message, hands the whole pending list to every consumer,
            // then empties it. If a consumer throws a runtime exception, both clears are skipped
            // and the message stays queued, going out again with the next publish.
            OpaqueMessageDO opaqueMessage = new OpaqueMessageDO();
            opaqueMessage.setData(message);
            opaqueMessage.setChannel(channel);
            pushMessages.add(opaqueMessage);
            notifyObservers();

            clearPushMessages();
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the collector is requested and one more delivery of whatever is
            // queued is tried. The list is then emptied whatever that attempt's outcome, and the
            // error is rethrown to the caller.
            System.gc();
            try {
                // Attempt to send the recovered messages
                notifyObservers();
            } finally {
                // An out of memory error occurred, clear the messages
                clearPushMessages();
                System.gc();
            }
            throw e;
        } finally {
            observerLock.unlock();
        }
    }

    @Override
    public void addMessagePushConsumer(MessagePushConsumer o) {
        logger.finer("SoW ASYNC: Added Push Message Consumer : " + o.getClass().getName());
        consumers.add(o);
    }

    @Override
    public void removeMessagePushConsumer(MessagePushConsumer o) {
        consumers.remove(o);
    }

    /**
     * Builds a separate container from the same pending list for each consumer. With no consumers
     * registered, only a log line is written, and the pending messages are then discarded by the
     * clear.
     */
    private void notifyObservers() {
        if (consumers.size() < 1) {
            logger.finer("No RMI Client for dispatch... creating a new one!");
        }
        for (MessagePushConsumer pushConsumer : consumers) {
            MessageContainerDO packagedMessages = getPackagedMessages(getPushMessages());
            logger.finer("SoW ASYNC: Notifying RMI Consumer : " + packagedMessages.getAllMessages().size() + " messages for " + pushConsumer.getClass().getName());
            pushConsumer.handlePushMessage(packagedMessages);
        }

        clearPushMessages();
    }

    /**
     * Empties the list in place through its iterator, keeping the same list object that
     * getPushMessages hands out.
     */
    private void clearPushMessages() {
        for (Iterator<Object> iterator = pushMessages.iterator(); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Wraps the pending messages in one OpaqueResponseMessageDO inside a new container. An empty
     * list leaves the response's message array unset, and a failure converting to an array is
     * printed and still returns the container.
     */
    private MessageContainerDO getPackagedMessages(ArrayList<OpaqueMessageDO> pushMessages) {
        MessageContainerDO messageContainer = new MessageContainerDO();
        OpaqueResponseMessageDO pushMessagesContainer = new OpaqueResponseMessageDO();

        try {
            OpaqueMessageDO[] opaqueMessages = pushMessages.toArray(new OpaqueMessageDO[0]);
            if (opaqueMessages.length > 0) {
                pushMessagesContainer.setOpaqueMessageDOs(opaqueMessages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageContainer.addMessage(OpaqueResponseMessageDO.class, pushMessagesContainer);
        return messageContainer;
    }

    /**
     * Returns the live pending list held in the field, so callers see, and can change, what
     * publish will deliver.
     */
    public ArrayList getPushMessages() {
        return pushMessages;
    }
}
