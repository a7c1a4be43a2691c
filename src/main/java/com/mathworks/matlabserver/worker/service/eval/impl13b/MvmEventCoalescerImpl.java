package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mathworks.messageservice.MessageService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Buffers text and publishes it as one message when no new text has arrived for minDelayInMillis,
 * at most about maxDelayInMillis after the first append into an empty buffer, or at once when the
 * buffer grows past maxBufferSize.
 */
public class MvmEventCoalescerImpl implements MvmEventCoalescer {

    private final static Logger logger = Logger.getLogger(MvmEventCoalescerImpl.class.getName());

    private final int minDelayInMillis;

    private final int maxDelayInMillis;

    private final int maxBufferSize;

    /**
     * Daemon thread so pending publishes never keep the JVM alive; one thread, so scheduled
     * publishes run one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder().setDaemon(true).setNameFormat("MvmEventCoalescerImpl-%d").build());

    private final AtomicReference<String> coalescedData;

    private ScheduledFuture<?> minDelayFuturePublish;

    private final MessageService messageService;

    private final String channel;

    public MvmEventCoalescerImpl(MessageService messageService, String channel, int minDelayInMillis, int maxDelayInMillis, int maxBufferSize) {
        this.messageService = messageService;
        this.channel = channel;

        this.minDelayInMillis = minDelayInMillis;

        this.maxDelayInMillis = maxDelayInMillis;

        this.maxBufferSize = maxBufferSize;

        coalescedData = new AtomicReference<>("");
    }

    @Override
    public void coalesceDataAndScheduleFuturePublish(String data) {
        // Each call restarts the quiet-period timer; cancel(false) lets a publish that is already
        // running finish.
        if (minDelayFuturePublish != null) {
            minDelayFuturePublish.cancel(false);
        }

        String oldDataBuffer = getAndAppend(coalescedData, data);

        // If this is the first time an append has happened then schedule a publish
        if (oldDataBuffer.length() == 0) {
            // This max-delay timer is never cancelled; if the text was already sent, publishData
            // finds an empty buffer and sends nothing.
            schedulePublishWithDelayInMillis(maxDelayInMillis, "Publishing data since max delay of " + maxDelayInMillis + " millis was exceeded");
        } else if (coalescedData.get().length() > maxBufferSize) {
            // Only checked when the buffer already held text, so a first append longer than
            // maxBufferSize waits for a timer.
            logger.info("Publishing data since max buffer size of " + maxBufferSize + " was exceeded");
            publishData();
        }

        // Rescheduled even after a size-triggered publish; that later run then sends only text
        // appended afterwards.
        minDelayFuturePublish = schedulePublishWithDelayInMillis(minDelayInMillis, "Publishing data since min delay of " + minDelayInMillis + " millis was exceeded");
    }

    @Override
    public void publishData() {
        // Taking and emptying the buffer in one step means text appended concurrently goes into
        // the next publish and is neither sent twice nor lost.
        String data = coalescedData.getAndSet("");
        if(data.length() > 0){
            logger.info("Publishing to channel " + channel + ": " + data);
            messageService.publish(channel, data);
        }
    }

    @Override
    public void clearData() {
        // Pending timers stay scheduled and will publish only text appended after this.
        coalescedData.set("");
    }

    private ScheduledFuture<?> schedulePublishWithDelayInMillis(long delayInMillis, final String logMessage) {
        return scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logger.info(logMessage);
                publishData();
            }
        }, delayInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Method that will return the existing value of the reference and append the contents of the new data to it.
     * It will do this atomically just like many of the methods related to the AtomicReference class
     * @param data a reference to the current data
     * @param newData data to append to the existing value referenced by data
     * @return the previous value held by data
     */
    private String getAndAppend(AtomicReference<String> data, String newData) {
        // Compare-and-set retry: if another thread changed the value between get and
        // compareAndSet, rebuild the concatenation from the new value and try again.
        while (true) {
            String currentValue = data.get();
            String newValue = currentValue + newData;
            if (data.compareAndSet(currentValue, newValue)) {
                return currentValue;
            }
        }
    }

}
