package com.mathworks.messageservice.requestresponse;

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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The request/response message service returns messages on subscribed channels in response to a request.
 *
 * This service is used if asynchronous push is not available.  In that case, thread resources must be
 * used efficiently; we do not expect that multiple requests can wait for the 2 second timeout at the same time.
 */
public class MessageServiceReqRespImpl extends AbstractMessageService implements MessageServiceOpaque {

    private static final Logger logger = Logger.getLogger(MessageServiceReqRespImpl.class.getName());

    /**
     * The pending messages ready to be returned to the client.
     */
    private final Queue<MessageRaw> pendingMessages = new LinkedList<MessageRaw>();

    /**
     * The number of threads currently waiting on pending messages.
     */
    private int waitingThreads = 0;

    /**
     * The lock protecting the pending messages and the threads waiting on them.
     */
    private final Lock pendingMessagesLock = new ReentrantLock();

    /**
     * Publish a message.
     *
     * The data remains queued until the next request collects pending messages.
     */
    @Override
    public void publish(String channel, byte[] data) {
        // Publishing only queues the message. Nothing is delivered until getPendingMessages drains
        // the queue on a later request, so messages stay in memory until a request arrives.
        pendingMessagesLock.lock();
        try {
            pendingMessages.add(new MessageRaw(channel, data));
        } finally {
            pendingMessagesLock.unlock();
        }
    }

    /**
     * Handle a message.
     *
     * Takes contents of the request, distributes to any applicable subscribers locally on the server,
     * and returns the pending messages in the response.
     */
    public OpaqueResponseMessageDO handleMessage(OpaqueRequestMessageDO opaqueRequestMessageDO) {
        // The cast throws ClassCastException if the factory returns another implementation.
        MessageServiceJSONImpl messageServiceJSON = (MessageServiceJSONImpl) MessageServiceFactory.getMessageService();
        OpaqueResponseMessageDO opaqueResponseMessageDO = new OpaqueResponseMessageDO();

        OpaqueMessageDO[] opaqueMessageDOs = opaqueRequestMessageDO.getOpaqueMessageDOs();
        if (opaqueMessageDOs != null) {
            for (OpaqueMessageDO opaqueMessageDO : opaqueMessageDOs) {
                MessageRaw message = new MessageRaw(opaqueMessageDO.getChannel(), opaqueMessageDO.getData());
                List<Subscriber> subscribers = new ArrayList<Subscriber>();
                // Matching subscribers are copied under the read lock and called after it is
                // released, so handlers run without holding the subscription lock.
                Lock readLock = subscriptionLock.readLock();
                readLock.lock();
                try {
                    for (String channel : subscriptions.keySet()) {
                        if (doesSubscriptionChannelMatchMessage(channel, message)) {
                            subscribers.addAll(subscriptions.get(channel));
                        }
                    }
                } finally {
                    readLock.unlock();
                }

                for (Subscriber subscriber : subscribers) {
                    // A failing handler is logged and skipped, so the remaining handlers and the
                    // JSON dispatch still see the message.
                    try {
                        subscriber.handle(message);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Error in subscription handler", e);
                    }
                }

                // Every incoming message also goes to the JSON service as UTF-8 text. Every Java
                // platform must support UTF-8, so the catch below is not reached in practice.
                try {
                    messageServiceJSON.handleMessage( new MessageJSON(opaqueMessageDO.getChannel(), new String(opaqueMessageDO.getData(), "UTF-8")) );
                } catch (UnsupportedEncodingException e) {
                    logger.log(Level.SEVERE, "Unable to handle message.", e);
                }
            }
        }

        // The response always empties the queue, and may wait up to 2 seconds if nothing is
        // pending.
        OpaqueMessageDO[] responses = getPendingMessages();
        opaqueResponseMessageDO.setOpaqueMessageDOs( responses );

        return opaqueResponseMessageDO;
    }

    /**
     * Receive pending messages.
     *
     * If no messages are pending and no other thread is already waiting, waits up to 2 seconds for messages.
     */
    public OpaqueMessageDO[] getPendingMessages() {
        pendingMessagesLock.lock();

        try {
            Date start = new Date();
            // Only one thread waits at a time. A second caller sees waitingThreads > 0, skips the
            // loop and can return an empty array at once. The 2000 ms limit is measured on the
            // wall clock.
            while (pendingMessages.size() == 0 && (new Date().getTime()) - start.getTime() < 2000 && waitingThreads == 0) {
                // Increment before unlocking so other callers see the waiter. Release the lock so
                // publish can add messages during the wait.
                waitingThreads++;
                pendingMessagesLock.unlock();
                try {
                    Thread.sleep(1);

                    // This blocks until the event dispatch thread has run the events queued before
                    // it, so messages they publish are queued before the next check. If called on
                    // the dispatch thread itself, invokeAndWait throws an Error, which the catch
                    // below swallows.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (Throwable ignore) {} // Ignore exceptions due to dispose or thread termination
                // Relock before the decrement and before the loop condition reads the shared
                // state.
                pendingMessagesLock.lock();
                waitingThreads--;
            }
            // Messages are copied and the queue is cleared under the same lock hold, so a
            // concurrent publish is neither lost nor returned twice.
            OpaqueMessageDO[] opaqueMessageDOs = new OpaqueMessageDO[pendingMessages.size()];
            int i = 0;
            for (MessageRaw messageRaw : pendingMessages) {
                OpaqueMessageDO opaqueMessageDO = new OpaqueMessageDO();
                opaqueMessageDO.setChannel(messageRaw.getChannel());
                opaqueMessageDO.setData(messageRaw.getData());
                opaqueMessageDOs[i] = opaqueMessageDO;
                i++;
            }
            pendingMessages.clear();

            return opaqueMessageDOs;
        } finally {
            pendingMessagesLock.unlock();
        }
    }
}
