/*
 * Loops messages back: publish forwards each channel and data pair to the service given to
 * setMessageService, and handleMessage delivers an incoming message to the local subscribers whose
 * patterns match it. With a positive delay, publish schedules delivery on a single daemon thread
 * and records it in a pending deque shared with flush and deliverNext. Whoever removes an entry
 * from that deque under its lock delivers it, so each delayed message is delivered at most once.
 */
package com.mathworks.messageservice;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageServiceLoopback extends AbstractMessageService implements MessageService {
    private static final Logger logger = Logger.getLogger(MessageServiceLoopback.class.getName());
    
    /**
     * A daemon thread, so pending deliveries do not keep the JVM alive.
     */
    private ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() { 
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("message service loopback");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * push adds at the head and poll takes from the head, so after publishing A then B,
     * deliverNext delivers B.
     */
    private Deque<PendingMessage> pendingMessageTasks = new ArrayDeque<>();
    private MessageService messageService;
    private int delayMs;
    
    private class PendingMessage {
        public ScheduledFuture future;
        public Runnable runnable;
    }
    
    @Override
    public void handleMessage(Message message) {
        // Subscribers are copied under the read lock and called after release, so a handler may
        // subscribe or unsubscribe, which a held read lock would block.
        final List<Subscriber> subscribersToNotify = new ArrayList<>();
        final Lock readLock = subscriptionLock.readLock();
        readLock.lock();
        try {
            for (String channel : subscriptions.keySet()) {
                if (doesSubscriptionChannelMatchMessage(channel, message)) {
                    subscribersToNotify.addAll(subscriptions.get(channel));
                }
            }
        } finally {
            readLock.unlock();
        }
        
        for (Subscriber subscriber : subscribersToNotify) {
            try {
                subscriber.handle(message);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error in subscription handler", e);
            }
        }
    }
    
    @Override
    public void publish(final String channel, final Object data) {
        if (delayMs > 0) {
            PendingMessage message = new PendingMessage();
            message.runnable = new Runnable() {
                @Override
                public void run() {
                    doPublish(channel, data);
                }
            };
            // The scheduled task needs this same lock, so it cannot look for its entry before the
            // push below, however short the delay.
            synchronized (pendingMessageTasks) {
                message.future = service.schedule(new Runnable() {
                    @Override
                    public void run() {
                        boolean removed;
                        synchronized (pendingMessageTasks) {
                            removed = pendingMessageTasks.remove(message);
                        }
                        // False when flush or deliverNext has already taken and delivered this
                        // message.
                        if (removed) {
                            message.runnable.run();
                        }
                    }
                }, delayMs, TimeUnit.MILLISECONDS);
                pendingMessageTasks.push(message);
            }
        } else {
           doPublish(channel, data);
        }
    }
    
    private PendingMessage pollPending() {
        synchronized (pendingMessageTasks) {
            return pendingMessageTasks.poll();
        }
    }
    
    private void doPublish(final String channel, final Object data) {
        // Without a target service, the message is dropped.
        if (messageService != null) {
            messageService.handleMessage(new Message() {
                @Override
                public String getChannel() {
                    return channel;
                }
                @Override
                public Object getData() {
                    return data;
                }
            });
        }
    }
    
    public void setMessageService(MessageService messageService) {
        this.messageService = messageService;
    }
    
    public void setDelay(int ms)
    {
        delayMs = ms;
    }
    
    public void flush()
    {
        PendingMessage message;
        while ((message = pollPending()) != null) {
            // If the scheduled task has already started, it finds the entry gone and does nothing.
            message.future.cancel(false);
            message.runnable.run();
        }
    }
    
    public void deliverNext()
    {
        PendingMessage message = pollPending();
        if (message != null) {
            message.future.cancel(false);
            message.runnable.run();
        }
    }
}
